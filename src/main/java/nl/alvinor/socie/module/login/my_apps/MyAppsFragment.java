/*
 * Shows the signed-in user's memberships and pending access requests in two lists. Both lists are
 * requested in parallel, and the screen is drawn only after both replies are in. When the view is
 * created it picks a first load: a premium app with no saved membership_id first looks up its own
 * community and may join it as a guest; otherwise the two lists load directly. Pull-to-refresh, a
 * removed membership, a changed invite reply and a failed guest join all lead back to
 * loadMyMemberships. An invite_code argument, given at start or set through the request-access
 * button, opens the invite dialog.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.InviteCodeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.module.login.my_apps.membership_requests.MembershipRequestsAdapter;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class MyAppsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private NoMembersFoundWidget noMembersFoundWidget;
    private SharedPreferences sharedPreferences;

    private View loadingAnimationView;

    /**
     * Top list of pending access requests, with its header; both stay hidden until
     * membershipsLoaded finds at least one request.
     */
    private RecyclerView recyclerViewTop;
    private TextView recycler_view_top_header;
    private final MembershipRequestsAdapter membershipRequestsAdapter = new MembershipRequestsAdapter();
    private final MyAppsAdapter myAppsAdapter = new MyAppsAdapter();

    /**
     * Results of the two parallel requests. Null means that reply has not arrived since the last
     * loadMyMemberships, and membershipsLoaded uses this as its wait signal.
     */
    private UserMemberships[] userMemberships;
    private InviteRequestResponse[] inviteRequestResponses;


    public MyAppsFragment() {
        super(R.layout.my_apps_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        initToolbar();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Swiping fetches both lists again; membershipsLoaded stops the spinner once both replies
        // are in.
        swipeRefreshLayout.setOnRefreshListener(this::loadMyMemberships);

        recycler_view_top_header = view.findViewById(R.id.recycler_view_top_header);
        recycler_view_top_header.setVisibility(View.GONE);

        recyclerViewTop = view.findViewById(R.id.recycler_view_top);
        recyclerViewTop.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerViewTop.setAdapter(membershipRequestsAdapter);
        recyclerViewTop.addItemDecoration(new SocieDividerDecoration(getContext()));
        recyclerViewTop.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(myAppsAdapter);
        recyclerView.addItemDecoration(new MyAppsDividerDecoration());

        noMembersFoundWidget = view.findViewById(R.id.no_membership_found_widget);
        initNoMembershipFoundView();
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // A premium app with no saved membership_id has not joined its community yet, so it looks
        // that community up first. With a membership_deleted argument it skips that lookup, and
        // with it the automatic guest join, and loads the lists instead.
        if (Util.isPremiumApp(getContext()) && sharedPreferences.getString("membership_id", null) == null) {
            if (getArguments() != null && getArguments().getBoolean("membership_deleted")) {
                loadMyMemberships();
            } else {
                loadCommunityByAppId();
            }
        } else {
            loadMyMemberships();
        }

        // Handles an invite_code argument, if there is one, independently of the list loads.
        readInviteCode();
        // Applies the primary-fragment status bar colour and bottom navigation visibility when the
        // view is created.
        onPrimaryNavigationFragmentChanged(true);

        UtilAnalytics.logScreen(getContext(), "COMMUNITIES");
    }


    private void initToolbar() {
        // Does nothing without a context or view. Otherwise it sets the title from the app type
        // and gives the account menu item an icon-font glyph that navigates to the account screen.
        if (getContext() != null && getView() != null) {
            toolbar = getView().findViewById(R.id.toolbar);
            ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
            toolbar.setTitle(Util.getMyReadableAppType(getContext()));

            TextDrawable iconTextDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_user_circle);
            iconTextDrawable.setColor(getResources().getColor(R.color.txtPrimary));
            iconTextDrawable.setTextSize(getResources().getDimension(R.dimen.text_size_headline));

            MenuItem menuItemAccount = toolbar.getMenu().findItem(R.id.my_account_menu_item);
            menuItemAccount.setIcon(iconTextDrawable);
            menuItemAccount.setOnMenuItemClickListener(menuItem -> {
                NavigationHelper.navigate(getContext(), R.id.my_account_fragment);
                return true;
            });
        }
    }

    private void initNoMembershipFoundView() {
        if (getContext() == null || getView() == null) {
            return;
        }

        // The widget sets its texts and buttons from the premium flag and uses this fragment to
        // host its dialogs.
        noMembersFoundWidget.updateContent(Util.isPremiumApp(getContext()), this);
    }

    private void loadCommunityByAppId() {
        VolleyFeedLoader loader = new VolleyFeedLoader(new OnCommunitiesLoadedListener(), getContext());
        // Asks for the communities registered under this app's base package name;
        // OnCommunitiesLoadedListener decides what happens next.
        loader.getCommunityByAppId(Util.getBasePackageName(getContext()));
    }

    /**
     * Clears both result arrays before firing the two requests, so membershipsLoaded waits for
     * fresh replies and never draws one new list next to an old one. The requests run
     * concurrently, and either may answer first.
     */
    public void loadMyMemberships() {
        userMemberships = null;
        inviteRequestResponses = null;
        loadInviteRequests();
        loadMyApps();
    }

    private void membershipsLoaded() {
        // A reply can arrive after the fragment has left the screen; in that case no view is
        // touched.
        if (!isFragmentUIActive() || getView() == null) {
            return;
        }

        // Join point of the two requests: each listener calls this method, and only the second
        // arrival gets past this check. Example: invites answer first with 2 entries while
        // userMemberships is still null, so it returns; when memberships answer, both arrays are
        // set and the screen is drawn.
        if (userMemberships == null || inviteRequestResponses == null) {
            return;
        }

        NestedScrollView nestedScrollView = requireView().findViewById(R.id.nestedScrollView);
        // Stops any running fling before scrolling back, so the new content starts at the top.
        nestedScrollView.fling(0);
        nestedScrollView.smoothScrollTo(0, 0);

        swipeRefreshLayout.setRefreshing(false);
        loadingAnimationView.setVisibility(View.GONE);

        // The empty state shows only when both lists are empty, so a single pending request is
        // enough to hide it. The flag passed to the adapter follows the same test.
        if (userMemberships.length == 0 && inviteRequestResponses.length == 0) {
            myAppsAdapter.setUserMemberships(getContext(), false, userMemberships);
            noMembersFoundWidget.setVisibility(View.VISIBLE);
        } else {
            myAppsAdapter.setUserMemberships(getContext(), true, userMemberships);
            noMembersFoundWidget.setVisibility(View.GONE);
        }

        if (inviteRequestResponses.length == 0) {
            recycler_view_top_header.setVisibility(View.GONE);
            recyclerViewTop.setVisibility(View.GONE);
        } else {
            membershipRequestsAdapter.setMembershipRequests(inviteRequestResponses);
            recycler_view_top_header.setVisibility(View.VISIBLE);
            recyclerViewTop.setVisibility(View.VISIBLE);
            // The header shows the request count; for example, three requests add " (3)" after the
            // label.
            recycler_view_top_header.setText(getText(R.string.groups_member_requests) + " (" + inviteRequestResponses.length + ")");
        }
    }

    private void loadMyApps() {
        VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> membershipsAvailableListener = new VolleyFeedLoader.SocieVolleyFeedListener<>() {

            @Override
            public void onResponse(UserMemberships... apps) {
                userMemberships = apps;
                membershipsLoaded();
            }

            // A failed request counts as an empty list. Calling onResponse() with no arguments
            // passes an empty varargs array, so the join in membershipsLoaded still completes and
            // the screen does not stay in its loading state.
            @Override
            public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
                super.onRequestFailed(responseCode, errorMessage);
                onResponse();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(membershipsAvailableListener, getContext());
        loader.getMembershipsAvailable();
    }

    /**
     * Handles the app-id lookup. Each premium community up to the first one that allows guests
     * gets a request-access button through communityLoaded. That first guest-allowing community is
     * joined as a guest, its id is saved as community_id, and the loop stops. If there is no such
     * community, including after an empty or failed reply, the normal lists load.
     */
    private class OnCommunitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Community[]> {

        @Override
        public void onResponse(Community... communities) {
            // The view may be gone when the reply arrives; a new view asks again.
            if (!isFragmentUIActive() || getView() == null) {
                return;
            }

            for (Community community : communities) {
                // Null entries and non-premium accounts are skipped; the account type comparison
                // ignores case.
                if (community != null && "PREMIUM".equalsIgnoreCase(community.getAccountType())) {

                    communityLoaded(community);

                    if (community.isGuestAllowed()) {
                        VolleyFeedLoader loader = new VolleyFeedLoader(new OnRegisterMembershipListener(), getContext());
                        loader.registerUserMemberships(community.get_id());

                        // Save to sharedPreferences
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("community_id", community.get_id());
                        edit.apply();

                        // Returning here skips loadMyMemberships, and OnRegisterMembershipListener
                        // takes over.
                        return;
                    }
                }
            }

            loadMyMemberships();
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            // The empty varargs call runs the loop zero times, so a failed lookup falls through to
            // loadMyMemberships.
            onResponse();
        }
    }

    /**
     * Fetches requests with status REQUESTED_ACCESS. As in loadMyApps, a failure becomes an empty
     * array so that the join still completes.
     */
    public void loadInviteRequests() {
        VolleyFeedLoader.SocieVolleyFeedListener<InviteRequestResponse[]> inviteRequestListener = new VolleyFeedLoader.SocieVolleyFeedListener<>() {


            @Override
            public void onResponse(InviteRequestResponse... requestResponses) {
                inviteRequestResponses = requestResponses;
                membershipsLoaded();
            }

            @Override
            public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
                super.onRequestFailed(responseCode, errorMessage);
                onResponse();
            }
        };


        VolleyFeedLoader feedLoader = new VolleyFeedLoader(inviteRequestListener, getContext());
        feedLoader.getMeInviteRequests("REQUESTED_ACCESS");
    }

    /**
     * Result of the guest join. A returned id starts that community and logs the join; null, which
     * is also what a failure passes, falls back to loading the lists. Without a context the reply
     * is dropped.
     */
    private class OnRegisterMembershipListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        @Override
        public void onResponse(KeyId keyId) {
            if (getContext() == null) {
                return;
            }

            if (keyId != null) {
                CommunityHelper.startCommunity(getContext(), keyId.get_id());
                UtilAnalytics.logEvent(getContext(), "COMMUNITY_MEMBER_JOINED");
            } else {
                loadMyMemberships();
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onResponse(null);
        }
    }


    /**
     * Ignores a null community, and shows the button only when the community has an invite code;
     * the button then runs the invite flow with that code.
     */
    public void communityLoaded(Community community) {
        if (community == null) {
            return;
        }

        if (community.getInviteCode() != null) {
            Button button = getView().findViewById(R.id.add_button);
            button.setText(getString(R.string.common_request_access));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(view -> requestAccess(community.getInviteCode()));
        }
    }

    /**
     * Stores the code in the fragment arguments so that readInviteCode finds it, then reads it
     * right away.
     */
    public void requestAccess(String inviteCode) {
        getArguments().putString("invite_code", inviteCode);
        readInviteCode();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
        ContextHelper.updateBottomNavigationVisiblity(getContext(), isPrimaryNavigationFragment);
    }

    /**
     * Looks up the invite named by the invite_code argument; with no arguments or no code it does
     * nothing.
     */
    private void readInviteCode() {
        if (getArguments() == null) {
            return;
        }

        String inviteCode = getArguments().getString("invite_code");
        if (inviteCode == null) {
            return;
        }

        VolleyFeedLoader loader = new VolleyFeedLoader(new InviteResponseListener(inviteCode), getContext());
        loader.getMeInvites(inviteCode);
    }

    /**
     * Keeps the code so the dialog can show it together with the server's reply; a null reply
     * shows nothing.
     */
    private final class InviteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {

        private final String inviteCode;

        private InviteResponseListener(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        public void onResponse(InviteResponse inviteResponse) {
            if (inviteResponse != null) {
                InviteCodeHelper.showInviteDialog(getChildFragmentManager(), inviteCode, inviteResponse);
                // When the invite response reports a change, both lists reload.
                inviteResponse.setOnInviteResponseChange(MyAppsFragment.this::loadMyMemberships);
            }
        }

    }

    /**
     * Divider for the main list, with a 24 dp spacing converted to pixels.
     */
    private final class MyAppsDividerDecoration extends SocieDividerDecoration {

        private static final int MY_APPS_DIVIDER_SPACING_DP = 24;

        private MyAppsDividerDecoration() {
            super(MyAppsFragment.this.getContext(),
                    ContextHelper.getDimensionPixelSize(MyAppsFragment.this.getContext(), MY_APPS_DIVIDER_SPACING_DP));
        }

        @Override
        protected boolean isSpacingVisible(int position, int itemCount) {
            // Spacing appears only when the list has exactly three items, and then only at
            // positions 1 and 2. Example: itemCount 3 with position 1 gives true, while itemCount
            // 4 gives false for every position.
            boolean isAppAndCreateYourOwnVisible = itemCount == 3;
            return (position == 1 || position == 2) && isAppAndCreateYourOwnVisible;
        }

        @Override
        protected boolean isDrawableVisible(int position, int itemCount) {
            return position == itemCount;
        }
    }

    /**
     * True when the fragment is added, not detached and not being removed; network callbacks check
     * this before touching views.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
