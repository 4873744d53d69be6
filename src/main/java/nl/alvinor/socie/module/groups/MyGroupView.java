/*
 * A clickable card for one group. setGroup stores the group and fills the inflated layout with the
 * group's avatar image under a colour layer, an avatar with letters, the group name and a member
 * count. A click opens the stored group. Calling setGroup again refills the same view, so a
 * recycler can reuse it.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MyGroupView extends FrameLayout implements View.OnClickListener {

    private AppendedGroup group;

    public MyGroupView(Context context) {
        super(context);
        inflate(context, R.layout.my_group_view, this);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Before setGroup has been called, group is null and is passed to openGroup as null.
        GroupHelper.openGroup(getContext(), group);
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        updateView();
    }

    private void updateView() {
        // With a null group nothing is changed, so the views keep whatever they showed before.
        if (group == null) {
            return;
        }

        String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group);
        // The group colour, with its alpha replaced through applyAlpha, becomes a colour layer
        // laid over the background image.
        int color = ColorHelper.applyAlpha(GroupHelper.getColor(getContext(), group), 222);

        //background image
        ColorDrawable drawable = new ColorDrawable(color);
        SimpleDraweeView backgroundImageView = findViewById(R.id.background_image_view);
        backgroundImageView.setImageURI(avatarUrl);
        // View.setForeground is only available from API 23, so older devices show the background
        // image without the colour layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            backgroundImageView.setForeground(drawable);
        }

        //avatar_view
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        avatarView.setImageURI(avatarUrl);

        //name_text_view
        TextView nameTextView = findViewById(R.id.name_text_view);
        String name = GroupHelper.getName(getContext(), group);
        nameTextView.setText(name);

        //membership_count_text_view
        String membershipCountText;
        // Only a count of exactly one uses the singular string. Any other count, including zero,
        // is passed as text into the plural string; for example, 5 formats it with "5".
        if (group.membershipCount == 1) {
            membershipCountText = getContext().getString(R.string.common_member_single);
        } else {
            membershipCountText = getContext().getString(R.string.common_members_many, String.valueOf(group.membershipCount));
        }
        TextView membershipCountTextView = findViewById(R.id.membership_count_text_view);
        membershipCountTextView.setText(membershipCountText);
    }
}
