/*
 * Shows one invited membership as a row with its avatar and name. Tapping the row opens that
 * membership, and the button withdraws the invite. The adapter creates each row once, with the
 * group id, and calls setMembership on every bind. Because of that, both click handlers read the
 * membership field when they are clicked, not when they are created. A withdraw sends a delete
 * request for that group and membership. On success the listener passes the membership id to the
 * hosting OutstandingInvitesFragment, which drops the row from the list.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Row for one open group invite, with a button that withdraws it.
 */
public class OutstandingInviteView extends FrameLayout {

    private AppendedMembership membership;

    public OutstandingInviteView(Context context, String groupId) {
        super(context);

        inflate(context, R.layout.outstanding_invite_view, this);

        setOnClickListener(v -> MembershipHelper.openMembership(getContext(), membership));

        // The invite is addressed by the invited membership's id, as elsewhere in the app.
        View withdrawButton = findViewById(R.id.withdraw_button);
        withdrawButton.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot send a second delete while the first request
            // is running.
            withdrawButton.setEnabled(false);
            new VolleyFeedLoader(new OnInviteDeletedListener(), getContext()).deleteGroupInvite(groupId, membership._id);
        });
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        // Rows are recycled, so a button that an earlier withdraw on this view disabled is enabled
        // again for the new membership.
        findViewById(R.id.withdraw_button).setEnabled(true);

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    private class OnInviteDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnInviteDeletedListener() {
            super(OutstandingInviteView.this.getContext());
        }

        @Override
        public void onResponse(Void response) {
            Fragment fragment = ViewHelper.getFragment(OutstandingInviteView.this);
            if (fragment instanceof OutstandingInvitesFragment) {
                ((OutstandingInvitesFragment) fragment).removeInvite(membership._id);
            }
        }
    }
}
