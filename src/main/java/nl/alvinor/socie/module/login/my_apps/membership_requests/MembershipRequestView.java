/*
 * A list row for one membership request, showing the community's avatar, its name and a status
 * line. The request given to setInviteRequest is kept and handed to MembershipRequestBottomSheet
 * when the row is tapped. When that sheet is dismissed, the row looks up its host fragment and
 * asks it to reload, so a withdrawn request drops out of the list. Which reload runs depends on
 * whether the host is MembershipRequestsFragment or MyAppsFragment.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.invites.CommunityInviteRequestState;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.module.login.my_apps.MyAppsFragment;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MembershipRequestView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar avatarView;
    private final TextView communityNameTextView;
    private final TextView statusTextView;
    /**
     * Set on every bind, including to null, and read on click.
     */
    private InviteRequestResponse inviteRequest;

    public MembershipRequestView(@NonNull final Context context) {
        this(context, null);
    }

    public MembershipRequestView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.membership_request_view, this);
        // The whole row is the click target, handled by onClick below.
        setOnClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        communityNameTextView = findViewById(R.id.community_name_text_view);
        statusTextView = findViewById(R.id.status_text_view);
    }

    public void setInviteRequest(final InviteRequestResponse inviteRequest) {
        this.inviteRequest = inviteRequest;

        // The request is stored before this check, so a tap still opens the sheet. With no request
        // or community, the views keep whatever they showed before.
        if (inviteRequest == null || inviteRequest.community == null) {
            return;
        }

        // Without customization the avatar is left as it was.
        if (inviteRequest.customization != null) {
            AvatarHelper.setCommunity(avatarView, inviteRequest.community._id, inviteRequest.customization.images, inviteRequest.customization.colors);
        }

        communityNameTextView.setText(inviteRequest.community.name);

        // A rejected request shows the denied text, and the line is made visible.
        if (inviteRequest.status == CommunityInviteRequestState.REJECTED) {
            statusTextView.setText(R.string.user_invite_request_denied);
            statusTextView.setTextColor(getResources().getColor(R.color.txtRed));
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
        } else if (inviteRequest.status == CommunityInviteRequestState.REQUESTED_ACCESS) {
            statusTextView.setText(R.string.common_pending_approval);
            statusTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
            statusTextView.setVisibility(View.VISIBLE);
        } else {
            statusTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View view) {
        final MembershipRequestBottomSheet membershipRequestBottomSheet = new MembershipRequestBottomSheet(getContext(), inviteRequest);
        membershipRequestBottomSheet.setOnDismissListener(dialog -> {
            // Any other host, or none, skips the reload.
            final Fragment fragment = ViewHelper.getFragment(MembershipRequestView.this);
            if (fragment instanceof MembershipRequestsFragment) {
                ((MembershipRequestsFragment) fragment).loadInviteRequests();
            } else if (fragment instanceof MyAppsFragment) {
                ((MyAppsFragment) fragment).loadMyMemberships();
            }
        });
        membershipRequestBottomSheet.show();
    }
}
