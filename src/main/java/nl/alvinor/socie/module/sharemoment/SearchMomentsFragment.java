/*
 * Searches moments within one module and pages through the results in a NewMomentsAdapter.
 * startSearch runs a first-page request for any non-empty query and resets state for an empty one.
 * Each request captures searchRequestId when it is sent, and new searches and resets bump that
 * counter, so responses to outdated searches are dropped. Scrolling to the last row calls
 * loadMoreMoments, which fetches the next page from offset momentsCount using the text of the last
 * successful search.
 */
package nl.alvinor.socie.module.sharemoment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchMomentsFragment extends AbstractSearchFragment {

    /**
     * No module, about flag or write listener is set on this adapter, so its list holds only
     * moments, and the module is resolved from the first moment bound.
     */
    private final NewMomentsAdapter momentsAdapter = new NewMomentsAdapter();
    private String moduleId;
    private String groupColor;
    private CharSequence currentSearchText;
    /**
     * The number of results loaded so far, used as the offset for the next page request.
     */
    private int momentsCount;
    /**
     * Gates load-more requests: closed while a page is in flight and after an empty page, reopened
     * by each successful search.
     */
    private boolean canLoadMore;
    /**
     * Request generation counter; responses whose captured id differs from it are ignored.
     */
    private int searchRequestId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            groupColor = getArguments().getString("group_color");
        }

        UtilAnalytics.logScreen(getContext(), "MOMENTS_SEARCH");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (!isPrimaryNavigationFragment) {
            Util.hideKeyboard(getView());
        }

        // Uses the group color when one was passed, and the primary color otherwise.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, this.getToolbarColor());
    }

    @Override
    public int getMinimumSearchCharacters() {
        // Zero means any query of at least one character searches, because startSearch compares
        // with a strict greater-than.
        return 0;
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        momentsAdapter.setHasInfiniteScrolling(true);
        momentsAdapter.setIsWriteCommentHidden(true);

        RecyclerView.LayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        RecyclerView.ItemDecoration dividerDecoration = new SocieDividerDecoration(spacing);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(momentsAdapter);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.addOnScrollListener(new OnMomentsScrollListener());
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        setNoResultsView(getString(R.string.common_type_to_search));
    }

    @Override
    public void startSearch(String query) {
        if (getContext() == null) return;

        // For example, "a" has length 1, which is greater than 0, so it searches; an empty query
        // takes the reset branch.
        if (query.length() > getMinimumSearchCharacters()) {
            setNoResultsViewVisible(false);
            setLoading(true);
            onSearch(query);
        } else {
            // Reset
            searchRequestId++;
            // The counter bump just above makes any pending search or load-more response fail its
            // id check, so cleared results do not reappear.
            currentSearchText = null;
            momentsAdapter.clearItems();
            momentsCount = 0;
            canLoadMore = false;
            setSearchResultsHeaderVisible(false);
            setLoading(false);
            setNoResultsView(getString(R.string.common_type_to_search));
        }
    }

    @Override
    public void onSearch(String query) {
        searchMoments(query);
    }

    private void searchMoments(final CharSequence searchText) {
        // Pre-increment gives every search a new id, which also invalidates load-more requests
        // still in flight for the previous search.
        final int requestId = ++searchRequestId;
        VolleyFeedLoader.SocieVolleyFeedListener feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
            @Override
            public void onResponse(Moment... moments) {
                if (requestId != searchRequestId) return;
                // Replaces the whole list; a single result makes the adapter show that moment with
                // its text expanded.
                momentsAdapter.setMoments(Arrays.asList(moments));
                updateContent(Arrays.asList(moments));
                getSearchResultsRecycler().scrollToPosition(0);

                // State changes only here, on a current response. Paging is reopened even for zero
                // results; the next empty page then closes it.
                currentSearchText = searchText;
                momentsCount = moments.length;
                canLoadMore = true;
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                super.onRequestFailed(statusCode, error);
                // Calling onResponse with no arguments passes an empty array, so a failed search
                // clears the list like an empty result, subject to the same id check.
                onResponse();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
        loader.searchMoments(moduleId, 0, searchText);

        UtilAnalytics.logEvent(getContext(), "MOMENTS_SEARCH");
    }

    private void loadMoreMoments() {
        if (canLoadMore) {
            // Reuses the current id without incrementing it, so a newer search cancels this page,
            // but a load-more never cancels a search.
            final int requestId = searchRequestId;
            VolleyFeedLoader.SocieVolleyFeedListener feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
                @Override
                public void onResponse(Moment... moments) {
                    if (requestId != searchRequestId) return;
                    momentsAdapter.addMoments(Arrays.asList(moments));
                    momentsCount += moments.length;
                    // An empty page stops further paging until the next search succeeds.
                    canLoadMore = moments.length > 0;
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage error) {
                    super.onRequestFailed(statusCode, error);
                    // A failure counts as an empty page, which closes paging.
                    onResponse();
                }
            };

            VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
            // Uses the text of the last successful search, not necessarily what is typed now, and
            // momentsCount as the offset.
            loader.searchMoments(moduleId, momentsCount, currentSearchText);

            // Prevent loading data multiple times, set to true if needed
            canLoadMore = false;
        }
    }

    private int getToolbarColor() {
        if (groupColor != null) {
            return ColorHelper.parseColor(groupColor);
        } else {
            return ColorHelper.getPrimaryColor(getContext());
        }
    }

    private class OnMomentsScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // Fires on every scroll event while the last row is visible; for example, with 20
                // items and last visible position 19, 19 + 1 >= 20. The canLoadMore gate stops
                // duplicate requests, and nothing happens unless the layout manager is a
                // LinearLayoutManager.
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 >= momentsAdapter.getItemCount()) {
                    loadMoreMoments();
                }
            }
        }
    }
}
