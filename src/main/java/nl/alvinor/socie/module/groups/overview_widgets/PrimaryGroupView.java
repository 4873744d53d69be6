package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.donations.interfaces.Updatable;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Single group tile showing avatar, name and an unread-message badge.
 */
public class PrimaryGroupView extends FrameLayout implements View.OnClickListener, Updatable<Object> {

    private AppendedGroup group;

    public PrimaryGroupView(Context context) {
        super(context);

        inflate(context, R.layout.primary_group_view, this);

        this.setOnClickListener(this);
    }

    public void setGroup(AppendedGroup appendedGroup) {
        group = appendedGroup;

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(appendedGroup));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), appendedGroup));
        avatarView.setBorderRadiusPercentage(WidgetAvatar.GROUP_BORDER_RADIUS_PERCENTAGE);

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(getContext(), appendedGroup));

        setMessagesCounter();
    }

    private void setMessagesCounter() {
        TextView messagesCountView = findViewById(R.id.messages_count_text_view);
        // Reset first because recycled views keep the old badge; INVISIBLE keeps its layout space.
        messagesCountView.setVisibility(INVISIBLE);

        if (group != null) {
            if (group.unreadCount > 0) {
                messagesCountView.setVisibility(VISIBLE);

                messagesCountView.setText(String.valueOf(group.unreadCount));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (group != null) {
            // Only this local object is zeroed, so the badge hides immediately, before the group
            // opens.
            group.unreadCount = 0;
            setMessagesCounter();

            GroupHelper.openGroup(getContext(), group);
        }
    }

    @Override
    public void updateContent(Object content) {
        // The adapter routes only AppendedGroup items here; any other type fails the cast.
        setGroup((AppendedGroup) content);
    }
}
