/*
 * Lists a module's documents in pages of ten, grouped by date under a sticky header, with an add
 * action; a refresh reloads the first page. loadDocuments fetches the first page and replaces the
 * adapter contents. Scrolling to the end calls loadAdditionalDocuments, which advances currentSkip
 * and appends the next page. canLoadMore is set after each response and gates further pages. The
 * toolbar is hidden here; a subclass can show it.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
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
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class MomentsDocumentsFragment extends AbstractCreateItemRefreshListFragment {

    /**
     * Page size sent with every request; a response with at least this many entries is taken to
     * mean more pages may follow.
     */
    private static final int MOMENTS_DOCUMENTS_LIMIT = 10;

    private final MomentsDocumentsAdapter momentsDocumentsAdapter = new MomentsDocumentsAdapter();

    private Module module;
    private GroupResponse group;
    private String moduleId;

    /**
     * Offset of the last requested page: loadDocuments resets it to 0, and it grows by the page
     * size before each additional request.
     */
    private int currentSkip;
    /**
     * True only after a full page came back. It is cleared before each additional request, so
     * further scroll events cannot request the same page again.
     */
    private boolean canLoadMore;

    public static MomentsDocumentsFragment newInstance(Module module) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("module_id", module.get_id());
        bundle.putSerializable("module", module);

        MomentsDocumentsFragment fragment = new MomentsDocumentsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // group is read as well, though newInstance puts only module_id and module, so group stays
        // null unless another caller adds it.
        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            module = (Module) getArguments().getSerializable("module");
            group = (GroupResponse) getArguments().getSerializable("group");
        }

        loadDocuments();

        UtilAnalytics.logScreen(getContext(), "MOMENTS_DOCUMENTS");
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);

        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void initList(RecyclerView recyclerView) {
        super.initList(recyclerView);

        Context context = getContext();
        View view = getView();

        if (context == null || view == null) {
            return;
        }

        VerticalLayoutManager layoutManager = new VerticalLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(momentsDocumentsAdapter);

        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
        // For each position the sticky header shows the text of the nearest date header at or
        // above it in the adapter.
        recyclerView.addItemDecoration(new HeaderItemDecoration(new WidgetTextHeader(getContext()), (itemView, itemPosition) -> {
            MomentsMediaHelper.updateStickyHeaderText(getContext(), itemView, momentsDocumentsAdapter.getHeaderText(itemPosition));
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // When the last visible position is the last adapter item, for example position 10
                // with 11 items since 10 + 1 >= 11, the next page is requested.
                // loadAdditionalDocuments ignores the call while canLoadMore is false.
                int position = layoutManager.findLastVisibleItemPosition();
                if (position + 1 >= momentsDocumentsAdapter.getItemCount()) {
                    loadAdditionalDocuments();
                }
            }
        });
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        super.initNoResultsView(noResultsView);

        setNoResultsView(R.string.moments_documents_empty_text, R.drawable.documents_illustration, R.string.moments_add_documents, view -> {
            onToolbarAddClick();
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadDocuments();
    }

    /**
     * Does nothing without a moduleId. With a group, its appendedGroup is also passed to the
     * sheet, and after a save the screen navigates up.
     */
    @Override
    public void onToolbarAddClick() {
        FragmentManager fragmentManager = ContextHelper.getFragmentManager(getContext());

        if (moduleId == null) {
            return;
        }

        AddMomentBottomSheet addMomentBottomSheet;
        if (group != null) {
            addMomentBottomSheet = AddMomentBottomSheet.newInstanceDocuModule(moduleId, group.appendedGroup);
        } else {
            addMomentBottomSheet = AddMomentBottomSheet.newInstanceDocuModule(moduleId);
        }
        addMomentBottomSheet.setOnBottomSheetSaveListener(() -> NavigationHelper.navigateUp(getContext()));
        addMomentBottomSheet.show(fragmentManager, "ADD_MOMENT");
    }

    private void loadDocuments() {
        if (moduleId == null) {
            return;
        }

        currentSkip = 0;

        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]>() {
            @Override
            public void onResponse(MomentsMediaResponse... data) {
                if (getContext() == null) {
                    return;
                }

                // On success the page replaces the list, the refresh and loading indicators stop,
                // and the empty view shows for zero entries; paging is allowed only after a full
                // page of ten.
                momentsDocumentsAdapter.setMomentsMedia(getContext(), data);

                setRefreshing(false);
                setLoading(false);

                setNoResultsVisible(data.length == 0);

                canLoadMore = data.length >= MOMENTS_DOCUMENTS_LIMIT;
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                // A failure is handled as an empty response: data.length is 0, so the empty view
                // shows and canLoadMore becomes false.
                super.onRequestFailed(errorCode, errorMessage);
                onResponse();
            }
        };

        new VolleyFeedLoader(feedListener, getContext()).getMomentsDocuments(moduleId, MOMENTS_DOCUMENTS_LIMIT, currentSkip);
    }

    private void loadAdditionalDocuments() {
        if (moduleId == null || !canLoadMore) {
            return;
        }

        // The offset advances before the request, so the pages after the first use skip 10, then
        // 20. Failure does not roll it back; only loadDocuments resets it.
        currentSkip += MOMENTS_DOCUMENTS_LIMIT;
        canLoadMore = false;

        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]>() {
            @Override
            public void onResponse(MomentsMediaResponse... data) {
                momentsDocumentsAdapter.addMomentsMedia(getContext(), data);
                canLoadMore = data.length >= MOMENTS_DOCUMENTS_LIMIT;
                if (!canLoadMore) {
                    // With no arrays passed, the varargs parameter is an empty array, so the loop
                    // builds nothing and addItems receives an empty list.
                    momentsDocumentsAdapter.addMomentsMedia(getContext());
                }
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                // A failure counts as an empty page, which sets canLoadMore to false and stops
                // paging until a refresh runs loadDocuments again.
                super.onRequestFailed(errorCode, errorMessage);
                onResponse();
            }
        };

        new VolleyFeedLoader(feedListener, getContext()).getMomentsDocuments(moduleId, MOMENTS_DOCUMENTS_LIMIT, currentSkip);
    }

    /**
     * A group's own permission comes first. Otherwise the module preference canUserPost decides,
     * and with neither the button stays hidden.
     */
    @Override
    public boolean shouldShowAddButton() {
        if (group != null) {
            return group.canAddMoments();
        } else if (module != null && module.getPreferences() != null) {
            return module.getPreferences().canUserPost;
        }

        return false;
    }
}
