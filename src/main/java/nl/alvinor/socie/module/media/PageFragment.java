/*
 * Shows the albums of one media page in a two-column grid with pull-to-refresh. Loading is a
 * two-step chain. Fetching the page's albums comes first, and their response triggers a fetch of
 * the page feeds. The adapter receives albums and feeds together, and only then are the empty
 * state, refresh spinner and loading animation updated. A failure at either step stops the
 * spinners without touching the adapter. Reloads come from the initial view creation, a swipe, or
 * a window focus change while the page id is flagged for update in DataController.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public final class PageFragment extends Fragment {
    private View createAlbumTextView;
    private View emptyContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private String moduleId;
    private String pageId;
    private NoResultsView noResultsView;
    private View loadingAnimationView;

    /**
     * The no-argument form lets the framework recreate the fragment; it only supplies the layout.
     */
    public PageFragment() {
        super(R.layout.page_fragment);
    }

    /**
     * The ids go into the arguments bundle rather than fields, so they survive recreation through
     * the no-argument constructor.
     */
    public PageFragment(@NonNull String moduleId, @NonNull String pageId) {
        this();

        Bundle arguments = new Bundle();
        arguments.putString("module_id", moduleId);
        arguments.putString("page_id", pageId);
        this.setArguments(arguments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyContainer = view.findViewById(R.id.empty_container);
        createAlbumTextView = view.findViewById(R.id.create_album_text_view);

        // Read before setupRecyclerView, because the adapter is built with moduleId.
        this.moduleId = requireArguments().getString("module_id");
        this.pageId = requireArguments().getString("page_id");

        setupSwipeRefreshLayout();
        setupRecyclerView();

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setModule(DataController.getInstance().getModule(moduleId));
        noResultsView.setText(R.string.media_no_albums);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        loadAlbums();

        // On focus changes, albums reload only when this page's id was flagged; removing the flag
        // makes one flag trigger one reload.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(pageId)) {
                loadAlbums();
            }
        });
    }

    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });
    }

    private void setupRecyclerView() {
        // Must match the value AlbumsSpanSizeLookup returns for full-width rows.
        final int spanCount = 2;

        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        manager.setSpanSizeLookup(new AlbumsSpanSizeLookup());
        recyclerView.setLayoutManager(manager);

        adapter = new AlbumAdapter(moduleId);
        recyclerView.setAdapter(adapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        // Spacing is drawn around every item regardless of its index.
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spacing) {
            @Override
            protected boolean isSpacingVisible(int index, int itemCount) {
                return true;
            }
        };
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * Only the albums request starts here; the feeds request waits for the albums response, so the
     * adapter never gets albums without feeds.
     */
    private void loadAlbums() {
        OnAlbumsLoadedListener albumsLoadedListener = new OnAlbumsLoadedListener();
        VolleyFeedLoader loader = new VolleyFeedLoader(albumsLoadedListener, getContext());
        loader.getMediaAlbums(moduleId, pageId);
    }

    private void loadFeeds(@NonNull MediaAlbum... albums) {
        OnFeedsLoadedListener feedsLoadedListener = new OnFeedsLoadedListener(albums);
        VolleyFeedLoader loader = new VolleyFeedLoader(feedsLoadedListener, getContext());
        loader.getPageFeeds(moduleId, pageId);
    }

    /**
     * Reads the adapter count, so it must run after setAlbumsAndFeeds. The create-album prompt and
     * its click listener are set only when the list is empty.
     */
    private void updateEmptyContainer() {
        if (adapter.getItemCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);

            // Moderator status is checked with a null album, because no album exists on an empty
            // page.
            if (MediaAlbumHelper.isAlbumModerator(null)) {
                createAlbumTextView.setVisibility(View.VISIBLE);
                createAlbumTextView.setOnClickListener(new OnCreateAlbumClickListener());
            } else {
                createAlbumTextView.setVisibility(View.GONE);
            }
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private final class OnAlbumsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum[]> {
        private OnAlbumsLoadedListener() {
            super(PageFragment.this.getContext());
        }

        @Override
        public void onResponse(@NonNull MediaAlbum... response) {
            // The albums are carried into the feeds listener and are shown only once the feeds
            // arrive.
            loadFeeds(response);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Beyond the base handling, the spinners stop; the feeds request is not started, and
            // the adapter keeps its previous contents.
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private final class OnFeedsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> {
        /**
         * Albums from the first response, kept until the feeds response arrives.
         */
        private final MediaAlbum[] albums;

        private OnFeedsLoadedListener(@NonNull MediaAlbum... albums) {
            super(PageFragment.this.getContext());

            this.albums = albums;
        }

        @Override
        public void onResponse(@NonNull Feed... feeds) {
            adapter.setAlbumsAndFeeds(PageFragment.this.getContext(),
                    Arrays.asList(albums),
                    Arrays.asList(feeds)
            );

            updateEmptyContainer();

            // The refresh spinner and loading animation stop on the feed response, or when a
            // request fails.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Albums already loaded are not shown when the feeds request fails.
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private class AlbumsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // View type 3 takes a single column, everything else spans the full row
            if (adapter.getItemViewType(position) == 3) {
                return 1;
            }

            // With a span count of 2, this makes the item fill the whole row. For example, items
            // of type 3 at positions 1 and 2 sit side by side, and a following item of another
            // type starts a new row.
            return 2;
        }
    }

    private class OnCreateAlbumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same dialog and tag as the toolbar action in MediaFragment, scoped to this page's
            // id.
            NewAlbumFragment
                    .newInstance(moduleId, pageId)
                    .show(getChildFragmentManager(), "NEW_ALBUM");
        }
    }
}
