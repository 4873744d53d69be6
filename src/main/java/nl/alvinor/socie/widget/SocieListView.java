/*
 * Generic list container that stacks a pull-to-refresh wrapper, a vertical RecyclerView, an
 * empty-state view and a loading animation, all from one layout. The type parameter ties the
 * stored adapter to a SocieRecyclerViewAdapter subtype, so getRecyclerViewAdapter returns it
 * without a cast. Callers set the adapter and load their data, then call updateView to stop the
 * refresh spinner, hide the loading animation and show or hide the empty state.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;

public class SocieListView<T extends SocieRecyclerViewAdapter> extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final NoResultsView noResultsView;
    private final LoadingAnimationView loadingAnimationView;

    /**
     * Kept alongside the RecyclerView so the typed adapter can be returned; it stays null until
     * setRecyclerViewAdapter is called.
     */
    private T recyclerViewAdapter;

    public SocieListView(@NonNull final Context context) {
        this(context, null);
    }

    public SocieListView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.list_view_socie, this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The layout manager is set once here, so callers only need to supply an adapter.
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        noResultsView = findViewById(R.id.no_results_view);
        loadingAnimationView = findViewById(R.id.loading_animation_view);
    }

    public void setOnSwipeRefreshListener(@NonNull final SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setSwipeRefreshLayoutEnabled(final boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public T getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }

    public void setRecyclerViewAdapter(final T adapter) {
        recyclerViewAdapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called once a load has finished. The loading animation is hidden whatever the outcome, and
     * nothing in this class shows it again.
     */
    public void updateView(final boolean hasContent) {
        swipeRefreshLayout.setRefreshing(false);

        if (hasContent) {
            noResultsView.setVisibility(View.GONE);
        } else {
            noResultsView.setVisibility(View.VISIBLE);
        }

        loadingAnimationView.setVisibility(View.GONE);
    }

    public void setNoResultIcon(@DrawableRes final int resId){
        noResultsView.setIcon(resId);
    }
}
