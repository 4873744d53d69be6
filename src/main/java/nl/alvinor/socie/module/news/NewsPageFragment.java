/*
 * Shows the news of one Page in a refreshable list. newInstance stores the page in the arguments,
 * and onViewCreated reads it back, builds a NewsAdapter for the page's module and starts the first
 * load. onRefresh repeats the same load. OnNewsLoadedListener clears the refresh and loading
 * indicators on both success and failure. On success it swaps in the articles and shows the empty
 * view when there are none.
 */
package nl.alvinor.socie.module.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * One tab listing the news articles of a single page, reloaded on pull to refresh.
 */
public class NewsPageFragment extends AbstractRefreshListFragment {

    private Page page;

    private NewsAdapter newsAdapter;

    public static NewsPageFragment newInstance(@NonNull Page page) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);

        NewsPageFragment fragment = new NewsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page must be present, since the module lookup, loadNews and initNoResultsView all
        // dereference it.
        page = (Page) requireArguments().getSerializable("page");
        // May be null if DataController does not have the module; the adapter receives it as it
        // is.
        Module module = DataController.getInstance().getModule(page.getModule_id());
        // Must exist before loadNews, because the response handler writes into it.
        newsAdapter = new NewsAdapter(module);
        // One request fetches the page's first 50 articles; no further pages are loaded.
        newsAdapter.setHasInfiniteScrolling(false);
        loadNews();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // The parent NewsFragment owns the toolbar, so this tab hides its own.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void initList(RecyclerView list) {
        super.initList(list);

        list.setAdapter(newsAdapter);
        list.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setModule(DataController.getInstance().getModule(page.getModule_id()));
        noResultsView.setText(R.string.news_empty_text);
    }

    @Override
    public void onRefresh() {
        loadNews();
    }

    private void loadNews() {
        // Every call creates a new listener and loader, keyed by the page's module id and page id.
        new VolleyFeedLoader(new OnNewsLoadedListener(getContext()), getContext()).getPageItemsNews(page.getModule_id(), page.get_id());
    }

    private final class OnNewsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<News[]> {

        private OnNewsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(News[] news) {
            setRefreshing(false);
            setLoading(false);

            // An empty array gives an empty list, which clears the rows and shows the no-results
            // view.
            List<News> newsList = Arrays.asList(news);
            newsAdapter.setNewsItems(newsList);
            setNoResultsVisible(newsList.isEmpty());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener's handling runs first. The list keeps the items from the last
            // successful load.
            super.onRequestFailed(statusCode, errorMessage);
            setRefreshing(false);
            setLoading(false);
        }
    }
}
