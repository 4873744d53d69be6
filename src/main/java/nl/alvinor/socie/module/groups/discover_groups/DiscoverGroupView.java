/*
 * List row for group discovery. It shows a group through an inner GroupView, opens the group when
 * tapped and offers a join button. The join action uses the current user's membership and,
 * depending on the group's canJoin flag, either joins directly or sends an access request. A
 * loading animation replaces the button while the request runs, and a toast confirms success.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.groups.GroupView;
import nl.alvinor.socie.util.UtilAnalytics;

public class DiscoverGroupView extends FrameLayout implements View.OnClickListener {

    private AppendedGroup group;
    private final View loadingAnimationView;
    private final Button joinButton;

    public DiscoverGroupView(Context context) {
        super(context);

        inflate(context, R.layout.discover_group_view, this);
        setOnClickListener(this);

        loadingAnimationView = findViewById(R.id.loading_animation_view);

        joinButton = findViewById(R.id.join_button);
        joinButton.setOnClickListener((v) -> {
            // Both requests need the user's own membership id. Without it, or without a bound
            // group, the tap does nothing.
            Membership myMembership = DataController.getInstance().getMeMembership();

            if (group != null && myMembership != null) {
                // The button stays hidden after the request ends, on success or failure, until
                // setJoinVisibility shows it again.
                joinButton.setVisibility(GONE);
                loadingAnimationView.setVisibility(VISIBLE);

                if (group.canJoin) {
                    // Groups with canJoin get a direct membership post and a GROUP_JOINED event
                    // carrying the group id. Others get an access request instead.
                    new VolleyFeedLoader(new OnGroupMembershipAddedListener(), getContext()).postGroupMembership(group._id, myMembership.get_id());
                    UtilAnalytics.logEvent(getContext(), "GROUP_JOINED", "group_id", group._id);
                } else {
                    new VolleyFeedLoader(new OnRequestedAccessListener(), getContext()).postRequestAccess(group._id, myMembership.get_id());
                    UtilAnalytics.logEvent(getContext(), "GROUP_REQUESTED_ACCESS");
                }
            }
        });

    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        GroupView groupView = findViewById(R.id.group_view);
        // The nested GroupView draws the group; this row keeps the group only for joining and
        // opening.
        groupView.setGroup(group);
    }

    public void setJoinVisibility(boolean joinVisible) {
        if (joinVisible) {
            joinButton.setVisibility(VISIBLE);
        } else {
            joinButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the row outside the join button open the group through GroupHelper.
        GroupHelper.openGroup(getContext(), group);
    }

    private class OnGroupMembershipAddedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            loadingAnimationView.setVisibility(GONE);
            ToastHelper.showSocieToast(DiscoverGroupView.this.getContext(), R.string.common_joined_group, R.string.fa_check);
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errors) {
            // The base listener's failure handling runs first. Here only the loading animation is
            // cleared, with no toast.
            super.onRequestFailed(status, errors);

            loadingAnimationView.setVisibility(GONE);
        }

    }

    private class OnRequestedAccessListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            loadingAnimationView.setVisibility(GONE);
            ToastHelper.showSocieToast(DiscoverGroupView.this.getContext(), R.string.groups_request_submitted, R.string.fa_check);
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errors) {
            // As with joining, a failure only clears the loading animation after the base
            // handling.
            super.onRequestFailed(status, errors);

            loadingAnimationView.setVisibility(GONE);
        }

    }

}
