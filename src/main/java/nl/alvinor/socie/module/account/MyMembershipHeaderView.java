/*
 * Header card for the current membership: it shows the avatar, the community's name and primary
 * color, the member's name or the guest label, and an admin badge. Both setters store their value
 * and then redraw the whole card, so setMembership must be called before setGuestUser, because the
 * redraw reads the membership's id and avatar fields.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MyMembershipHeaderView extends FrameLayout {

    private AppendedMembership membership;
    private boolean isGuestUser;

    public MyMembershipHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this FrameLayout itself, so the findViewById calls below
        // search the inflated children.
        inflate(context, R.layout.my_membership_header_view, this);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    public void setGuestUser(boolean guestUser) {
        isGuestUser = guestUser;
        updateView();
    }

    /**
     * Redraws every part of the card from the stored fields and DataController's current community
     * each time it runs.
     */
    private void updateView() {
        updateAvatarView();

        TextView colorIcon = findViewById(R.id.community_color_icon);
        colorIcon.setTextColor(ColorHelper.getPrimaryColor(getContext()));
        TextView appName = findViewById(R.id.community_name_text_view);
        appName.setText(DataController.getInstance().getCommunity().getName());
        TextView membershipNameTextView = findViewById(R.id.membership_name_text_view);

        String name;
        // Guests see the guest role label instead of their full name.
        if (isGuestUser) {
            name = getContext().getString(R.string.common_role_guest);
        } else {
            name = MembershipHelper.getFullName(getContext(), membership);
        }

        membershipNameTextView.setText(name);

        TextView roleAdmin = findViewById(R.id.role_admin_text_view);
        String communityId = DataController.getInstance().getCommunity().get_id();
        // The admin badge uses the role for this community and this membership id, not the user's
        // general admin role.
        if (SocieAuthHandler.getInstance().hasRole(communityId, membership._id, "admin")) {
            roleAdmin.setVisibility(VISIBLE);
        } else {
            roleAdmin.setVisibility(GONE);
        }
    }

    private void updateAvatarView() {
        WidgetAvatar avatarImageView = findViewById(R.id.avatar_widget);
        avatarImageView.setBorderRadiusRounded();
        avatarImageView.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_headline));
        // The avatar letters act as a placeholder while the image from the avatar URL loads or
        // when it is missing.
        avatarImageView.setPlaceholderText(membership.avatarLetters);
        avatarImageView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
    }
}
