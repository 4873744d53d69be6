/*
 * Screen listing the user's pending membership requests. Once its view is created, it sets up the
 * toolbar, the list and the empty state, then starts loading. The response fills
 * MembershipRequestsAdapter, shows the no-results view or not depending on whether the array is
 * empty, and hides the loading view. loadInviteRequests is public so that a MembershipRequestView
 * in this list can reload it after its sheet closes. It uses views found in onViewCreated, so it
 * must not run before that.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class MembershipRequestsFragment extends Fragment {
    /**
     * Created with the fragment rather than with its view, so the same adapter is set again if the
     * view is recreated.
     */
    private final MembershipRequestsAdapter membershipRequestsAdapter = new MembershipRequestsAdapter();
    private NoResultsView noResultsView;
    private View loadingAnimationView;

    public MembershipRequestsFragment() {
        super(R.layout.membership_requests_fragment);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.groups_member_requests);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(membershipRequestsAdapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon(R.string.fa_inbox_out);
        noResultsView.setText(R.string.user_invite_no_requests);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // Runs after the view fields are assigned, since the response listener writes to them.
        loadInviteRequests();

        ContextHelper.updateBottomNavigationVisiblity(getContext(), true);
    }

    /**
     * Keeps the status bar and bottom navigation in step with whether this fragment is the primary
     * one.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(final boolean isPrimary) {
        super.onPrimaryNavigationFragmentChanged(isPrimary);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimary);

        ContextHelper.updateBottomNavigationVisiblity(getContext(), isPrimary);
    }

    public void loadInviteRequests() {
        new VolleyFeedLoader(new OnInviteRequestsListener(), getContext()).getMeInviteRequests(null);
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    private class OnInviteRequestsListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteRequestResponse[]> {

        @Override
        public void onResponse(final InviteRequestResponse... inviteRequestResponses) {
            membershipRequestsAdapter.setMembershipRequests(inviteRequestResponses);

            // An empty array shows the no-results view instead of an empty list.
            if (inviteRequestResponses.length == 0) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(final int code, final ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);

            // A failed load is shown as an empty result. Calling onResponse with no arguments
            // passes a zero-length array, which clears the list and shows the no-results view.
            onResponse();
        }
    }
}
