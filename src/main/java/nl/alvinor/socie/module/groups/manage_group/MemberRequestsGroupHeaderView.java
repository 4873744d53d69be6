/*
 * Inflates an avatar widget and a name text view into itself and fills both from one AppendedGroup
 * in setGroup.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.widget.avatar.GroupAvatarWidget;

/**
 * Header above a group's member requests: the group's avatar and name.
 */
public class MemberRequestsGroupHeaderView extends FrameLayout {

    private final GroupAvatarWidget avatarView;
    private final TextView nameTextView;

    public MemberRequestsGroupHeaderView(Context context) {
        // Only the context constructor exists, so the view is built in code; inflating it from
        // layout XML needs a constructor that takes attributes.
        super(context);

        inflate(context, R.layout.member_requests_group_header_view, this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
    }

    /**
     * Nothing is cached, so calling this again with another group redraws both the avatar and the
     * name.
     */
    public void setGroup(AppendedGroup group) {
        avatarView.updateContent(group);
        nameTextView.setText(GroupHelper.getName(getContext(), group));
    }
}
