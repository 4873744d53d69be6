/*
 * Shows a group as an avatar with rounded corners at a fixed fraction of its width, with the
 * group's letters as placeholder text and its image when the group has any.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class GroupAvatarWidget extends WidgetAvatar {

    public GroupAvatarWidget(final Context context) {
        super(context);
    }

    public GroupAvatarWidget(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void updateContent(final AppendedGroup group) {
        this.updateContent(group, true);
    }

    public void updateContent(final AppendedGroup group, final boolean download) {
        this.setBorderRadiusPercentage(GROUP_BORDER_RADIUS_PERCENTAGE);
        this.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        // Clears the previous image first, so a reused view does not keep showing another group's
        // picture when this group has none.
        this.removeImage();

        // With null or empty images only the letters are shown.
        if(group.images != null && group.images.length > 0) {
            this.setImageURI(GroupHelper.getAvatarUrl(this.getContext(), group, download));
        }
    }
}
