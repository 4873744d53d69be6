/*
 * Shows who answered present, absent or maybe for an event's registration. On view creation it
 * reads the event name, a comments flag, the registration and a toolbar colour from the arguments,
 * sets up the toolbar and three lists, then loads the memberships of the registration's group. The
 * response is kept in a field and split by category into the three sections, each hidden when
 * empty; a pull to refresh runs the same load again. A failed request is turned into an empty
 * response so the empty state still shows.
 */
package nl.alvinor.socie.module.events.presence;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.module.members.AdapterGroupMemberships;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentEventPresence extends Fragment {

    /**
     * Passed as the display limit to each of the three adapters.
     */
    private static final int MAX_VISIBLE_MEMBERS = 20;

    /**
     * Last loaded response; it is null until a response arrives and an empty array after a failed
     * request.
     */
    private GroupMembershipResponse[] groupMemberships;

    private LinearLayout llPresent;
    private TextView tvMembersPresent;
    private RecyclerView recyclerViewPresent;
    private LinearLayout llAbsent;
    private TextView tvMembersAbsent;
    private RecyclerView recyclerViewAbsent;
    private LinearLayout llMaybe;
    private TextView tvMembersMaybe;
    private RecyclerView recyclerViewMaybe;

    private AdapterGroupMemberships adapterPresent;
    private AdapterGroupMemberships adapterAbsent;
    private AdapterGroupMemberships adapterMaybe;

    private View loadingAnimationContainer;

    private Toolbar toolbar;
    private int toolbarColor;

    private String eventName;
    /**
     * Passed on to every adapter; it does not change which members are shown.
     */
    private boolean showComments;

    private Event.Registration eventRegistration;

    private SwipeRefreshLayout swipeRefreshLayout;

    public FragmentEventPresence() {
        super(R.layout.fragment_event_presence);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            eventName = getArguments().getString("event_name");
            showComments = getArguments().getBoolean("showComments");
            // Without a registration, or without its group id, no request is made and nothing is
            // logged.
            eventRegistration = (Event.Registration) getArguments().getSerializable("event_registration");
        }
        toolbar = view.findViewById(R.id.toolbar);
        toolbarColor = getArguments().getInt("toolbar_color");
        // The colour is needed before the toolbar is set up, because a value of 0 selects the
        // helper's default styling.
        initToolbar();

        llPresent = requireView().findViewById(R.id.llPresent);
        tvMembersPresent = requireView().findViewById(R.id.tvMembersPresent);
        recyclerViewPresent = requireView().findViewById(R.id.recyclerViewPresent);

        llAbsent = requireView().findViewById(R.id.llAbsent);
        tvMembersAbsent = requireView().findViewById(R.id.tvMembersAbsent);
        recyclerViewAbsent = requireView().findViewById(R.id.recyclerViewAbsent);

        llMaybe = requireView().findViewById(R.id.llMaybe);
        tvMembersMaybe = requireView().findViewById(R.id.tvMembersMaybe);
        recyclerViewMaybe = requireView().findViewById(R.id.recyclerViewMaybe);

        loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_view_group);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull to refresh reruns the whole load, which hides the swipe spinner and shows the
        // loading view instead.
        swipeRefreshLayout.setOnRefreshListener(this::loadGroupMemberships);

        initRecyclerView();
        loadGroupMemberships();

        // Only logged when a registration exists, since its group id is the logged value.
        if (eventRegistration != null) {
            UtilAnalytics.logScreen(
                    getContext(),
                    "CALENDAR_GROUP",
                    "group_id",
                    eventRegistration.getGroup_id()
            );
        }
    }

    private void initToolbar() {
        if (toolbarColor == 0) {
            ToolbarHelper.init(toolbar);
        } else {
            ToolbarHelper.init(toolbar, toolbarColor);
        }
        toolbar.setTitle(eventName);
    }

    private void initRecyclerView() {
        // A single divider instance is added to all three lists.
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());

        adapterPresent = new AdapterGroupMemberships(MAX_VISIBLE_MEMBERS, showComments);
        recyclerViewPresent.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerViewPresent.setAdapter(adapterPresent);
        recyclerViewPresent.addItemDecoration(dividerItemDecoration);

        adapterAbsent = new AdapterGroupMemberships(MAX_VISIBLE_MEMBERS, showComments);
        recyclerViewAbsent.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerViewAbsent.setAdapter(adapterAbsent);
        recyclerViewAbsent.addItemDecoration(dividerItemDecoration);

        adapterMaybe = new AdapterGroupMemberships(MAX_VISIBLE_MEMBERS, showComments);
        recyclerViewMaybe.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerViewMaybe.setAdapter(adapterMaybe);
        recyclerViewMaybe.addItemDecoration(dividerItemDecoration);
    }

    private void updateGroupMemberships() {
        // The response can arrive after the fragment is detached; returning here keeps getString
        // and requireView from being called without a context.
        if (getContext() == null) {
            return;
        }

        ArrayList<GroupMembershipResponse> membershipResponsesPresent = new ArrayList<>();
        ArrayList<GroupMembershipResponse> membershipResponsesAbsent = new ArrayList<>();
        ArrayList<GroupMembershipResponse> membershipResponsesMaybe = new ArrayList<>();

        if (groupMemberships != null) {
            for (GroupMembershipResponse membershipResponse : groupMemberships) {
                // Members with a null category, or with a category other than these three, are
                // left out of every section.
                if (membershipResponse.category != null) {
                    switch (membershipResponse.category) {
                        case PRESENT:
                            membershipResponsesPresent.add(membershipResponse);
                            break;
                        case ABSENT:
                            membershipResponsesAbsent.add(membershipResponse);
                            break;
                        case MAYBE:
                            membershipResponsesMaybe.add(membershipResponse);
                            break;
                    }
                }
            }
        }

        // Each section is hidden when it has no members, and its header then shows the section
        // label with its count.
        if (membershipResponsesPresent.size() == 0) {
            llPresent.setVisibility(View.GONE);
        } else {
            llPresent.setVisibility(View.VISIBLE);
            tvMembersPresent.setText(getString(R.string.common_separate_round_brackets, getString(R.string.event_present), String.valueOf(membershipResponsesPresent.size())));
            adapterPresent.setGroupMemberships(membershipResponsesPresent);
        }

        if (membershipResponsesAbsent.size() == 0) {
            llAbsent.setVisibility(View.GONE);
        } else {
            llAbsent.setVisibility(View.VISIBLE);
            tvMembersAbsent.setText(getString(R.string.common_separate_round_brackets, getString(R.string.event_absent), String.valueOf(membershipResponsesAbsent.size())));
            adapterAbsent.setGroupMemberships(membershipResponsesAbsent);
        }

        if (membershipResponsesMaybe.size() == 0) {
            llMaybe.setVisibility(View.GONE);
        } else {
            llMaybe.setVisibility(View.VISIBLE);
            tvMembersMaybe.setText(getString(R.string.common_separate_round_brackets, getString(R.string.event_maybe), String.valueOf(membershipResponsesMaybe.size())));
            adapterMaybe.setGroupMemberships(membershipResponsesMaybe);
        }

        NoResultsView noResultsView = requireView().findViewById(R.id.no_results_view);
        noResultsView.setIcon("FAS_F0C0");
        noResultsView.setText(R.string.common_comments_empty_text);

        // The empty view depends on the whole response, not on the sections, so a response whose
        // members all lack a category hides every section and also hides the empty view.
        if (groupMemberships == null || groupMemberships.length == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
        // Reached on success and on failure, so the loading view never stays up after a request
        // completes.
        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void loadGroupMemberships() {
        // Returning early leaves any earlier list and loading state unchanged.
        if (eventRegistration == null || eventRegistration.getGroup_id() == null) {
            return;
        }
        // Stops the swipe spinner at once; progress is shown by the loading view.
        swipeRefreshLayout.setRefreshing(false);
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]> organizerVolleyBaseListener
                = new VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]>(getContext()) {
            @Override
            public void onResponse(GroupMembershipResponse... groupMemberships) {
                // The name is qualified because the parameter hides the field; the array is cloned
                // before it is kept.
                FragmentEventPresence.this.groupMemberships = groupMemberships.clone();
                updateGroupMemberships();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // Calling onResponse with no arguments passes an empty array, so the list is
                // cleared and the empty view is shown.
                super.onRequestFailed(statusCode, errorMessage);

                // Show the empty state on failure
                onResponse();
            }
        };

        new VolleyFeedLoader(organizerVolleyBaseListener, getContext()).getGroupMemberships(eventRegistration.getGroup_id());
    }
}
