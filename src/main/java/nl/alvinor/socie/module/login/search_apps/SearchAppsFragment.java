/*
 * Community search screen that implements the toolbar, list and search hooks declared by
 * AbstractSearchFragment. A query shorter than the minimum clears the results and shows a prompt.
 * A longer query shows the loading state and asks VolleyFeedLoader for matching communities. Each
 * listener records searchRequestId when it is created, and only a response whose value still
 * matches is shown, so results appear only for the newest search. Tapping a result leads to the
 * community, an invite code dialog, a private notice or a guest dialog.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.module.login.my_apps.MyAppsHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchAppsFragment extends AbstractSearchFragment {
    private final SearchAppsAdapter searchAppsAdapter = new SearchAppsAdapter();
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows reach onAppViewClick through the adapter's shared listener.
        searchAppsAdapter.setOnSearchAppViewClickListener(this::onAppViewClick);

        // Applies the status bar and bottom navigation for the primary state straight away, rather
        // than waiting for a navigation change.
        onPrimaryNavigationFragmentChanged(true);

        UtilAnalytics.logScreen(getContext(), "COMMUNITY_SEARCH");
    }

    @Override
    public void initToolbar(final Toolbar toolbar) {
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(Util.getSearchForReadableAppType(getContext()));
    }

    @Override
    public void initRecycleView(final RecyclerView recyclerView) {
        final RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        final SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAppsAdapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void startSearch(final String input) {
        if (getContext() == null) {
            return;
        }

        // A minimum of 0 turns the check off. With a minimum of 3, for example, the input "ab" has
        // length 2 and clears the list, while "abc" starts a search.
        if (input.length() < getMinimumSearchCharacters() && getMinimumSearchCharacters() != 0) {
            // Show no search page
            searchAppsAdapter.setContent(new ArrayList<>());
            searchRequestId++;
            setSearchResultsHeaderVisible(false);
            setLoading(false);

            setNoResultsView(getString(R.string.common_enter_search_input));

        } else {
            // Hides any earlier prompt before the new search starts.
            setNoResultsViewVisible(false);
            setLoading(true);
            onSearch(input);
        }
    }

    @Override
    public void onSearch(final String searchQuery) {
        // Incremented before the listener is built, so the listener's field captures this new
        // value.
        searchRequestId++;
        new VolleyFeedLoader(new OnMomentsSearchedListener(), getContext()).getCommunitiesSearch(searchQuery);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimary) {
        super.onPrimaryNavigationFragmentChanged(isPrimary);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimary);
        ContextHelper.updateBottomNavigationVisiblity(getContext(), isPrimary);
    }


    public void onAppViewClick(final View view, final CommunitySearch communitySearch) {
        if (communitySearch != null) {
            Util.hideKeyboard(view);
            // A community the user already belongs to opens directly, using the first of its
            // membership ids.
            if (!SocieAuthHandler.getInstance().getCommunityMembershipIds(communitySearch.get_id()).isEmpty()) {
                final String membershipId = SocieAuthHandler.getInstance().getCommunityMembershipIds(communitySearch.get_id()).get(0);
                CommunityHelper.startCommunity(getContext(), communitySearch.get_id(), membershipId);
            } else if (communitySearch.hasValidInviteCode()) {
                final InviteDialogFragment inviteDialogFragment = InviteDialogFragment.newEnterInviteCodeInstance();
                inviteDialogFragment.show(getChildFragmentManager(), "");
            } else if (!communitySearch.isGuestAllowed()) {
                ToastHelper.showSocieToast(getContext(), R.string.search_community_private);
            } else {
                MyAppsHelper.showGuestDialog(getContext(), communitySearch.get_id());
            }
        }
    }

    private class OnMomentsSearchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CommunitySearch[]> {

        /**
         * Read when the listener is constructed, which onSearch does right after incrementing the
         * counter.
         */
        private final int requestId = searchRequestId;

        @Override
        public void onResponse(final CommunitySearch... communitySearches) {
            // A newer search or a reset has raised the counter since this request was sent, so its
            // result is dropped.
            if (requestId != searchRequestId) {
                return;
            }
            searchAppsAdapter.setCommunities(communitySearches);

            UtilAnalytics.logEvent(SearchAppsFragment.this.getContext(), "COMMUNITY_SEARCH");

            updateContent(Arrays.asList(communitySearches));
        }

        @Override
        public void onRequestFailed(final int code, final ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);

            // A failure becomes an empty result that still passes through the same request check,
            // so the list is cleared only if this is the newest search.
            onResponse();
        }
    }
}
