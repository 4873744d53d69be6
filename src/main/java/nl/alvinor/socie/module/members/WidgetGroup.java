/*
 * Shows one group as an avatar-and-name row. setGroup stores the group, so the click listener
 * installed in the constructor opens whichever group was set last.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;
import nl.alvinor.socie.widget.avatar.GroupAvatarWidget;

/**
 * Group row with the group's avatar and name. A tap opens the group, until the owner sets a
 * listener of its own.
 */
public class WidgetGroup extends FrameLayout {

    private final GroupAvatarWidget avatarView;
    private final TextView nameTextView;

    /**
     * This field is read at click time rather than captured, so a reused row always opens its
     * current group.
     */
    private AppendedGroup group;

    public WidgetGroup(Context context) {
        this(context, null);
    }

    public WidgetGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_group, this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);

        setOnClickListener(v -> GroupHelper.openGroup(getContext(), group));
    }

    /**
     * A null group empties the row.
     */
    public void setGroup(AppendedGroup group) {
        this.group = group;

        // A null group clears only the name text; the avatar keeps whatever content it had before.
        if (group != null) {
            avatarView.updateContent(group);
            nameTextView.setText(GroupHelper.getName(getContext(), group));
        } else {
            nameTextView.setText(null);
        }
    }

    public void setGroup(MembersModuleGroupResponse groupResponse) {
        // Unwraps the response's appended group, so a null response and a response without one
        // both clear the row.
        setGroup(groupResponse != null ? groupResponse.appendedGroup : null);
    }
}
