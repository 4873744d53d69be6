/*
 * A list row for one family member and one event, showing the member's avatar, first name and a
 * presence button; tapping the row opens that membership. updateContents stores the event and
 * member, fills in the avatar and name, and gives the presence button the group it was passed.
 * When the event's registration names a group id, it then loads that group and sets up the button
 * again with the loaded group. The listener reads the event and member fields when the response
 * arrives, so a row rebound before then updates its button with the newer event and member.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetFamilyMemberPresence extends FrameLayout {

    private final TextView textName;
    private final WidgetAvatar widgetAvatar;
    private final ButtonPresence buttonPresence;

    private Event event;
    private GroupResponse group;
    private AppendedMembership member;

    public WidgetFamilyMemberPresence(Context context) {
        super(context);

        inflate(context, R.layout.widget_family_member_presence, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textName = findViewById(R.id.text_name);
        buttonPresence = findViewById(R.id.button_presence);

        widgetAvatar.setBorderRadiusRounded();
    }

    public void updateContents(Event event, Group group, AppendedMembership member) {
        this.event = event;
        this.member = member;

        updateAvatar();
        updateName();

        buttonPresence.updateContents(event, group, member);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MembershipHelper.openMembership(getContext(), member);
            }
        });

        loadGroup();
    }

    private void updateAvatar() {
        // The letters are set as placeholder text as well as the image URL, so the avatar still
        // shows something when no image is shown.
        String avatarText = MembershipHelper.getAvatarLetters(member);
        widgetAvatar.setPlaceholderText(avatarText);

        String imageUrl = MembershipHelper.getAvatarUrl(getContext(), member, true);
        widgetAvatar.setImageURI(imageUrl);
    }

    private void updateName() {
        // Cleared first so a recycled row never keeps an earlier member's name when this member's
        // firstName is null.
        textName.setText(null);

        if (member.firstName != null) {
            textName.setText(member.firstName);
        }
    }

    private void loadGroup() {
        // Without a registration group id nothing is loaded, and the button keeps the group given
        // to updateContents.
        if (event.getRegistration() == null || event.getRegistration().getGroup_id() == null)
            return;

        VolleyFeedLoader groupLoader = new VolleyFeedLoader(new OnGroupLoadedListener(getContext()), getContext());
        groupLoader.getGroupV1(event.getRegistration().getGroup_id());
    }

    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group group) {
            // The loaded group replaces the one that updateContents passed to the button earlier.
            buttonPresence.updateContents(event, group, member);
        }
    }
}
