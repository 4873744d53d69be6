/*
 * A list row for one of the user's memberships. It shows a rounded avatar with image URL and
 * placeholder letters, the full name, and an admin label when SocieAuthHandler reports the admin
 * role for that membership in the current community. A tap starts the community with this
 * membership's id. setMembership must be called before the row is tapped or shown with data.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class UserMembershipView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView roleAdminTextView;
    private AppendedMembership membership;

    public UserMembershipView(Context context) {
        super(context);
        inflate(context, R.layout.user_membership_view, this);
        setOnClickListener(this);
        avatarView = (WidgetAvatar) findViewById(R.id.avatar_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        roleAdminTextView = (TextView) findViewById(R.id.role_admin_text_view);
        // Rounding is set once here, and it stays in place when the row is rebound to another
        // membership.
        avatarView.setBorderRadiusRounded();
    }

    @Override
    public void onClick(View view) {
        // Passes only the membership id, unlike UserAppView, which also passes a community id.
        CommunityHelper.startCommunity(getContext(), membership._id);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    private void updateView() {
        updateAvatar();
        updateName();
        updateRoleText();
    }

    private void updateAvatar() {
        String profilePictureUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
        String avatarLetters = MembershipHelper.getAvatarLetters(membership);
        avatarView.setImageURI(profilePictureUrl);
        avatarView.setPlaceholderText(avatarLetters);
    }

    private void updateName() {
        String fullName = MembershipHelper.getFullName(getContext(), membership);
        nameTextView.setText(fullName);
    }

    private void updateRoleText() {
        // The role is checked against the currently loaded community, the one whose memberships
        // this list shows.
        String communityId = DataController.getInstance().getCommunity().get_id();
        if (SocieAuthHandler.getInstance().hasRole(communityId, membership._id, "admin")) {
            roleAdminTextView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a rebound row does not keep the label from an earlier admin
            // membership.
            roleAdminTextView.setVisibility(View.GONE);
        }
    }
}
