/*
 * Overview section that shows albums in a horizontal row. After the base constructor has run, this
 * constructor switches the list to a horizontal LinearLayoutManager with the album adapter and
 * adds a divider sized by the spacing dimension. It also puts a top margin of that spacing above
 * both the list and the show-all button. setWidget shows the title through the base class and then
 * hands the albums to the adapter.
 */
package nl.alvinor.socie.module.overview.widgets.list.albums;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.overview.AlbumsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class AlbumsWidget extends OverviewWidget {
    private final AlbumsAdapter albumsAdapter;

    public AlbumsWidget(Context context, RecyclerView.RecycledViewPool sharedRecyclerViewPool) {
        super(context, sharedRecyclerViewPool);

        // The adapter must exist before setupRecyclerView runs, because that method attaches it.
        albumsAdapter = new AlbumsAdapter();
        setupRecyclerView(sharedRecyclerViewPool);
        setupTopBottomMargin();
    }

    /**
     * The base class's setupRecyclerView is private, so this is a separate method rather than an
     * override. The base version has already run inside super(), and this one then replaces its
     * layout manager.
     */
    public void setupRecyclerView(RecyclerView.RecycledViewPool sharedRecyclerViewPool) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumsAdapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spacing);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setRecycledViewPool(sharedRecyclerViewPool);
    }

    private void setupTopBottomMargin() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        // The margin is set only when the current layout params support margins; otherwise the
        // view is left unchanged. setLayoutParams is called again so that the changed margin takes
        // effect.
        if (recyclerViewLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams recyclerViewMarginLayoutParams = (MarginLayoutParams) recyclerViewLayoutParams;
            recyclerViewMarginLayoutParams.topMargin = spacing;
            recyclerView.setLayoutParams(recyclerViewMarginLayoutParams);
        }
        ViewGroup.LayoutParams showMoreButtonLayoutParams = showAllButton.getLayoutParams();
        if (showMoreButtonLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams showMoreButtonMarginLayoutParams = (MarginLayoutParams) showMoreButtonLayoutParams;
            showMoreButtonMarginLayoutParams.topMargin = spacing;
            showAllButton.setLayoutParams(showMoreButtonMarginLayoutParams);
        }
    }

    public void setWidget(AlbumsWidgetResponse response) {
        super.setWidget(response);

        // A null albums array is skipped, like the other widgets do.
        if (response.albums != null) {
            // Arrays.asList wraps the response array without copying it; the adapter then copies
            // the elements into its own list.
            albumsAdapter.setAlbums(Arrays.asList(response.albums));
        }
    }
}
