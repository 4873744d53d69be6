/*
 * Runs a news search within one module and shows the results as a list. The base search fragment
 * calls startSearch with the query. Short input gets a prompt instead of a search; other input
 * turns on loading and goes through onSearch to searchNews, which sends the request. Each request
 * takes a new number from searchRequestId, and only the response carrying the latest number fills
 * the adapter and updates the view.
 */
package nl.alvinor.socie.module.news;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchNewsFragment extends AbstractSearchFragment {

    private Module module;
    private NewsAdapter searchResultsAdapter;
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    public SearchNewsFragment() {
        super(R.layout.list_search_alt_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module comes from the fragment arguments under the key "module"; requireArguments
        // throws if no arguments were set, and searchNews later uses the module's id in every
        // request.
        module = (Module) requireArguments().getSerializable("module");

        searchResultsAdapter = new NewsAdapter(module);
        // Infinite scrolling is off because each search fills the adapter from a single request's
        // response.
        searchResultsAdapter.setHasInfiniteScrolling(false);
        UtilAnalytics.logScreen(getContext(), "NEWS_SEARCH");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hiding the keyboard on pause stops it from staying open over the next screen after the
        // search field loses focus.
        Util.hideKeyboard(requireView());
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchResultsAdapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    public void startSearch(String query) {
        if (getContext() == null) {
            return;
        }

        // Input is not long enough to search, show error view.
        if (query.length() < getMinimumSearchCharacters() && getMinimumSearchCharacters() != 0) {
            // With a minimum of 3, the query "ab" (length 2) ends up here; a minimum of 0 never
            // does, so then even an empty query is searched. Clearing removes the results of the
            // previous query.
            searchResultsAdapter.clearItems();
            // Raising the id here makes any response still on its way for an earlier query fail
            // the check in onResponse, so it cannot refill the list just cleared.
            searchRequestId++;
            setSearchResultsHeaderVisible(false);
            setLoading(false);
            setNoResultsView(getString(R.string.common_enter_search_input));
            return;
        }

        setNoResultsViewVisible(false);
        setLoading(true);
        onSearch(query);
    }

    @Override
    public void onSearch(String query) {
        searchNews(query);
    }

    private void searchNews(String query) {
        if (getContext() == null) {
            return;
        }

        // The id is captured for this request. For example, if "fo" takes id 1 and "foo" then
        // takes id 2, a late answer for "fo" compares 1 with 2 and is dropped.
        final int requestId = ++searchRequestId;
        VolleyFeedLoader.SocieVolleyFeedListener<News[]> searchNewsFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<News[]>(getContext()) {
            @Override
            public void onResponse(News[] news) {
                // Also stops when the fragment has lost its context, since updating the views and
                // logging both need one.
                if (SearchNewsFragment.this.getContext() == null || requestId != searchRequestId) {
                    return;
                }

                List<News> searchResults = Arrays.asList(news);
                searchResultsAdapter.setNewsItems(searchResults);
                updateContent(searchResults);
                UtilAnalytics.logEvent(SearchNewsFragment.this.getContext(), "NEWS_SEARCH");
            }
        };

        new VolleyFeedLoader(searchNewsFeedListener, getContext()).getNewsSearch(module.get_id(), query);
    }
}
