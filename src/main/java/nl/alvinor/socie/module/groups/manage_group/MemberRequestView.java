/*
 * Shows one pending access request to a group as an avatar with a name, plus accept and cancel
 * buttons. Accepting posts a group membership for the requester, and cancelling deletes the
 * request. After either succeeds, the row asks the enclosing MemberRequestsFragment to remove it.
 * Tapping the row itself opens the requester's membership.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MemberRequestView extends FrameLayout implements View.OnClickListener {

    private AppendedMembership membership;

    public MemberRequestView(Context context) {
        this(context, null);
    }

    /**
     * The groupId is captured by both button handlers, while membership is read only at click
     * time, so setMembership must run before a button can be used.
     */
    public MemberRequestView(Context context, String groupId) {
        super(context);

        inflate(context, R.layout.member_request_view, this);

        setOnClickListener(this);

        Button acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(v -> {
            new VolleyFeedLoader(new OnResponseListener(), getContext()).postGroupMembership(groupId, membership._id);
        });

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            new VolleyFeedLoader(new OnResponseListener(), getContext()).deleteGroupRequest(groupId, membership._id);
        });
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        // Rounded avatar with initials as the placeholder until the avatar image from the URL
        // loads.
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    @Override
    public void onClick(View v) {
        MembershipHelper.openMembership(getContext(), membership);
    }

    /**
     * Shared by accept and cancel; failures fall through to the base listener, so the row stays in
     * place.
     */
    private class OnResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void responseObject) {
            // The row is removed only when its host fragment is a MemberRequestsFragment; with any
            // other host nothing is updated.
            Fragment fragment = ViewHelper.getFragment(MemberRequestView.this);
            if (fragment instanceof MemberRequestsFragment) {
                ((MemberRequestsFragment) fragment).removeMembership(membership._id);
            }
        }
    }
}
