/*
 * A layout-inflated row that shows a group's avatar, its name from GroupHelper and a
 * join/membership count text from GroupsViewHelper.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.widget.avatar.GroupAvatarWidget;

public class GroupView extends FrameLayout {
    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.group_view, this);
    }

    /**
     * Looks up its child views on every call, so it can be called again to show another group.
     */
    public void setGroup(AppendedGroup group) {
        GroupAvatarWidget avatarView = findViewById(R.id.avatar_view);
        avatarView.updateContent(group, false);

        TextView groupNameView = findViewById(R.id.group_name_text_view);
        groupNameView.setText(GroupHelper.getName(getContext(), group));

        TextView canJoinMembershipCountTextView = findViewById(R.id.can_join_membership_count_text_view);
        canJoinMembershipCountTextView.setText(GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group));
    }
}
