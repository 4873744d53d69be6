/*
 * Shows a module's moment media in a four-column grid with sticky section headers and loads it
 * page by page. onViewCreated reads the module from the arguments and calls loadMedia for the
 * first page. onRefresh repeats that, and a scroll listener calls loadAdditionalMedia near the end
 * of the list. Both loaders share currentSkip and canLoadMore and pass their results to the one
 * adapter. The add action opens AddMomentBottomSheet, and shouldShowAddButton decides from the
 * group or the module preferences whether posting is allowed.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.AbstractCreateItemRefreshListFragment;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;

public class MomentsMediaFragment extends AbstractCreateItemRefreshListFragment {

    /**
     * Page size sent with each request and also the test for more pages: a response with at least
     * 20 result arrays leaves canLoadMore true.
     */
    private static final int MOMENTS_MEDIA_LIMIT = 20;

    private String moduleId;
    private Module module;
    private GroupResponse group;

    private final MomentsMediaAdapter momentsMediaAdapter = new MomentsMediaAdapter();
    /**
     * Offset of the next page request. loadMedia resets it to 0 and each extra page adds 20, so
     * requests ask for skip 0, 20, 40 and so on.
     */
    private int currentSkip;
    /**
     * Gate for loadAdditionalMedia. It is cleared while a page request runs, so repeated scroll
     * events start only one request.
     */
    private boolean canLoadMore;

    public MomentsMediaFragment() {

    }

    /**
     * Stores both the module id and the whole Serializable module, since onViewCreated reads each
     * back separately.
     */
    public static MomentsMediaFragment newInstance(Module module) {
        Bundle args = new Bundle();
        args.putString("module_id", module.get_id());
        args.putSerializable("module", module);

        MomentsMediaFragment fragment = new MomentsMediaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            module = (Module) getArguments().getSerializable("module");
            // newInstance adds no "group" entry, so group stays null unless the arguments carry
            // one. A non-null group changes both the add sheet and shouldShowAddButton.
            group = (GroupResponse) getArguments().getSerializable("group");
        }

        loadMedia();

        UtilAnalytics.logScreen(getContext(), "MOMENTS_MEDIA");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadMedia();
    }

    @Override
    public void onToolbarAddClick() {
        FragmentManager fm = ContextHelper.getFragmentManager(getContext());

        // Without a module id there is nothing to add to, so the sheet is not shown.
        if (moduleId == null) return;

        final AddMomentBottomSheet addMomentBottomSheet;

        if (group != null) {
            addMomentBottomSheet = AddMomentBottomSheet.newInstanceMediaModule(moduleId, group.appendedGroup);
        } else {
            addMomentBottomSheet = AddMomentBottomSheet.newInstanceMediaModule(moduleId);
        }

        // After a save the screen navigates up instead of reloading the list.
        addMomentBottomSheet.setOnBottomSheetSaveListener(() -> NavigationHelper.navigateUp(getContext()));
        addMomentBottomSheet.show(fm, "ADD_MOMENT");
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);

        // Hidden here; MomentsMediaScreenFragment overrides this to show it again.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        super.initNoResultsView(noResultsView);

        // The empty state's button runs the same action as the toolbar add button.
        setNoResultsView(R.string.moments_media_empty_text, R.drawable.media_illustration, R.string.moments_add_media, v -> onToolbarAddClick());
    }

    @Override
    public void initList(RecyclerView recyclerView) {
        super.initList(recyclerView);

        // Without a context or view the grid is not set up and the adapter stays detached.
        if (getContext() == null || getView() == null) return;

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        // The adapter decides how many of the four columns the item at each position spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return momentsMediaAdapter.getSpanSize(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(momentsMediaAdapter);

        recyclerView.addItemDecoration(new MomentsMediaDividerDecoration(getContext()));

        // Draws a pinned header whose text is filled from the adapter for the adapter position it
        // sits over.
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(new WidgetTextHeader(getContext()), (header, adapterPosition) -> {
            MomentsMediaHelper.updateStickyHeaderText(getContext(), header, momentsMediaAdapter.getHeaderText(adapterPosition));
        });
        recyclerView.addItemDecoration(headerItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires once the last item is visible: with 20 items, last visible index 19 gives
                // 19 + 1 >= 20. loadAdditionalMedia itself returns early while canLoadMore is
                // false, so repeated scroll events are harmless.
                if (layoutManager.findLastVisibleItemPosition() + 1 >= momentsMediaAdapter.getItemCount()) {
                    loadAdditionalMedia();
                }
            }
        });
    }

    private void loadMedia() {
        if (moduleId == null) return;

        // A full reload always starts at offset 0, and later pages continue from there.
        currentSkip = 0;
        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]>() {
            @Override
            public void onResponse(MomentsMediaResponse[]... momentsMediaLoadResults) {
                // If the fragment is detached when the response arrives, the result is dropped and
                // the loading state is left as it is.
                if (getContext() == null) return;

                momentsMediaAdapter.setMomentsMedia(getContext(), momentsMediaLoadResults);
                setRefreshing(false);
                setLoading(false);
                // An empty response shows the no-results view. This includes the no-argument call
                // from onRequestFailed.
                setNoResultsVisible(momentsMediaLoadResults.length == 0);
                canLoadMore = momentsMediaLoadResults.length >= MOMENTS_MEDIA_LIMIT;
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Calling onResponse with no arguments passes an empty array, so a failure ends
                // refreshing and shows the empty state instead of leaving the spinner running.
                onResponse();
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        volleyFeedLoader.getMomentsMedia(moduleId, MOMENTS_MEDIA_LIMIT, currentSkip);
    }

    private void loadAdditionalMedia() {
        if (moduleId == null || !canLoadMore) return;

        // The offset is advanced and the gate closed before the request, so scroll events during
        // the request do nothing.
        currentSkip += MOMENTS_MEDIA_LIMIT;
        canLoadMore = false;

        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]>() {
            @Override
            public void onResponse(MomentsMediaResponse[]... momentsMediaLoadResults) {
                momentsMediaAdapter.addMomentsMedia(getContext(), momentsMediaLoadResults);

                // Fewer than 20 result arrays marks the last page. The gate then stays closed and
                // further scrolling loads nothing.
                canLoadMore = momentsMediaLoadResults.length >= MOMENTS_MEDIA_LIMIT;

                if (!canLoadMore) {
                    // When paging stops, one more empty batch is handed to the adapter.
                    momentsMediaAdapter.addMomentsMedia(getContext(), new MomentsMediaResponse[0]);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // A failed page is treated as an empty last page, so canLoadMore stays false and
                // paging stops until a refresh runs loadMedia again.
                onResponse();
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        volleyFeedLoader.getMomentsMedia(moduleId, MOMENTS_MEDIA_LIMIT, currentSkip);
    }

    @Override
    public boolean shouldShowAddButton() {
        // A group's own permission takes precedence. Otherwise posting needs module preferences
        // with canUserPost, and a missing module or missing preferences gives false.
        if (group != null) {
            return group.canAddMoments();
        } else {
            return module != null && module.getPreferences() != null && module.getPreferences().canUserPost;
        }
    }
}
