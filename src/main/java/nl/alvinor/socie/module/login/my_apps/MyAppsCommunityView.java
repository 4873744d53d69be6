/*
 * A row view for a community header in the my-apps list, showing the community's avatar, its name
 * and a count of its memberships. The constructor inflates the layout and looks up the child views
 * once. setCommunity then fills them from a UserMemberships group.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MyAppsCommunityView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView membershipCountTextView;

    public MyAppsCommunityView(Context context) {
        this(context, null);
    }

    public MyAppsCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_apps_community_view, this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        membershipCountTextView = findViewById(R.id.membership_count_text_view);
    }

    public void setCommunity(UserMemberships userMemberships) {
        // Without a community nothing is updated, so the views keep whatever they showed before.
        if (userMemberships == null || userMemberships.community == null) {
            return;
        }

        AvatarHelper.setUserMembership(avatarView, userMemberships);
        avatarView.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_caption));

        nameTextView.setText(userMemberships.community.name);

        // The count is the size of the memberships list, null entries included; a null list counts
        // as 0.
        int count = 0;
        if (userMemberships.memberships != null) {
            count = userMemberships.memberships.size();
        }

        String membershipCountText;

        // Exactly one uses the singular string. Every other count, 0 included, is formatted into
        // the plural string; for example, 3 gives the many string with "3".
        if (count == 1) {
            membershipCountText = getResources().getString(R.string.user_memberships_memberships_single);
        } else {
            membershipCountText = getResources().getString(R.string.user_memberships_memberships_many, String.valueOf(count));
        }

        membershipCountTextView.setText(membershipCountText);
    }
}
