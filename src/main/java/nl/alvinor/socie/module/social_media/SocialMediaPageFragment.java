/*
 * Loads and lists the feeds of one social media page, with pull-to-refresh. onViewCreated reads
 * the page from its arguments and starts a request through VolleyFeedLoader; a response replaces
 * the feeds list, which is handed to the adapter, after which the refresh indicator and loading
 * animation are hidden and the empty state is updated. A failed request only stops the indicators
 * and leaves the previous list in place.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SocialMediaPageFragment extends Fragment {
    /**
     * Created with the fragment rather than the view, so the list and adapter outlive a recreated
     * view and a refresh replaces their contents.
     */
    private final List<Feed> feeds;
    private final SocialMediaAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View loadingAnimationView;
    private View emptyContainer;

    private Page page;

    /**
     * This stays false until the first response, so the loading animation stays visible until
     * then, or until a request fails.
     */
    private boolean feedsLoaded;

    public SocialMediaPageFragment() {
        super(R.layout.social_media_page_fragment);
        feeds = new ArrayList<>();
        adapter = new SocialMediaAdapter();
    }

    public static SocialMediaPageFragment newInstance(Page page) {
        Bundle args = new Bundle();
        // Stored under the same key onViewCreated reads back.
        args.putSerializable("page", page);

        SocialMediaPageFragment fragment = new SocialMediaPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        emptyContainer = view.findViewById(R.id.empty_container);

        // Must be read before loadSocialMedia, which needs the page's module id and id.
        page = (Page) requireArguments().getSerializable("page");

        swipeRefreshLayout.setOnRefreshListener(new OnSocialMediaRefreshListener());

        setupRecyclerView();
        loadSocialMedia();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Half the standard spacing, in pixels, is the gap the decoration draws between rows.
        int halfSpacingDimen = getResources().getDimensionPixelSize(R.dimen.spacing_half);

        // No spacing between two consecutive feed items
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(halfSpacingDimen) {
            @Override
            protected boolean isSpacingVisible(int position, int nextPosition) {
                // False only when both arguments are 2, the value of SocialMediaAdapter's
                // FEED_VIEW_TYPE; a pair involving the advertisement's 3 keeps the gap.
                return position != 2 || nextPosition != 2;
            }
        };

        recyclerView.addItemDecoration(dividerDecoration);
    }

    private void loadSocialMedia() {
        // Each load, initial or from a pull, uses a new listener and loader.
        OnSocialMediaFeedsLoadedListener onSocialMediaFeedsLoadedListener = new OnSocialMediaFeedsLoadedListener(getContext());
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onSocialMediaFeedsLoadedListener, getContext());
        volleyFeedLoader.getPageFeeds(page.getModule_id(), page.get_id());
    }

    private void onSocialMediaItemsAndFeedsLoaded() {
        // The adapter copies the list, so this has to run again after feeds changes.
        adapter.setItems(feeds, page.getModule_id());

        if (feedsLoaded) {
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
            updateEmptyContainer();
        }
    }

    private void updateEmptyContainer() {
        // Checks the feeds rather than the adapter, so a trailing advertisement alone still counts
        // as empty.
        if (feeds.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private class OnSocialMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadSocialMedia();
        }
    }

    private final class OnSocialMediaFeedsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> {
        private OnSocialMediaFeedsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Feed... response) {
            List<Feed> items = Arrays.asList(response);

            // Replaces rather than appends, so a refresh does not duplicate earlier results.
            feeds.clear();
            feeds.addAll(items);

            // Set before the callback so it hides the indicators and updates the empty state.
            feedsLoaded = true;

            onSocialMediaItemsAndFeedsLoaded();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Only the indicators are reset; feeds, the adapter and the empty container keep their
            // earlier state.
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }
}
