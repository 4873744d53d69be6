/*
 * Shows a membership as a circular avatar with a Font Awesome user icon as the default
 * placeholder, and leaves the content to AvatarHelper. getInstance creates the view and fills it
 * in one call.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class MembershipAvatarWidget extends WidgetAvatar {

    public static MembershipAvatarWidget getInstance(final Context context, final AppendedMembership membership) {
        final MembershipAvatarWidget membershipAvatarWidget = new MembershipAvatarWidget(context);
        membershipAvatarWidget.updateContent(membership);
        return membershipAvatarWidget;
    }

    public MembershipAvatarWidget(final Context context) {
        this(context, null);
    }

    public MembershipAvatarWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.setPlaceholderText(R.string.fa_user, true);
        // Makes the corner radius half the width, applied after layout because the width is not
        // known yet.
        this.setBorderRadiusRounded();
    }

    public void updateContent(final AppendedMembership membership) {
        AvatarHelper.setMembership(this, membership);
    }
}
