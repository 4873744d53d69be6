/*
 * Base list fragment with pull-to-refresh: it inflates a layout holding a toolbar, a refresh
 * container with its own empty-state view, and a RecyclerView. onViewCreated binds the views,
 * routes swipe gestures to onRefresh and turns loading on. init then sets up the toolbar, the list
 * and the empty-state view in that order. The setters forward to the container or the list, so
 * they need the view to exist.
 */
package nl.alvinor.socie.fragment.base.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.AbstractSocieFragment;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.base.SocieRefreshContainerWidget;

public abstract class AbstractRefreshListFragment extends AbstractSocieFragment {
    private Toolbar toolbar;
    private SocieRefreshContainerWidget socieRefreshContainer;
    private RecyclerView recycleList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_refresh_fragment_abstract, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        socieRefreshContainer = view.findViewById(R.id.swipe_refresh_container);
        recycleList = view.findViewById(R.id.widgets_recycler_view);
        // Swipe gestures call onRefresh, which is empty here, so nothing reloads unless a subclass
        // overrides it.
        socieRefreshContainer.setOnRefreshListener(this::onRefresh);

        // Loading is switched on as soon as the view exists; only a later setLoading(false) turns
        // it off.
        setLoading(true);
    }

    @Override
    public void init() {
        initToolbar(toolbar);
        initList(recycleList);
        initNoResultsView(socieRefreshContainer.getNoResultsView());
    }

    public void initList(RecyclerView recycleList) {
        // Sets a default vertical list layout; the adapter is still attached separately through
        // setRecycleListAdapter.
        recycleList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setLoading(boolean loading) {
        socieRefreshContainer.setLoading(loading);
    }

    public void setNoResults(String noResultsText) {
        socieRefreshContainer.setNoResults(noResultsText);
    }

    public void setRecycleListAdapter(RecyclerView.Adapter<?> adapter) {
        recycleList.setAdapter(adapter);
    }

    public void setNoResultsVisible(boolean isVisible) {
        socieRefreshContainer.setNoResultsVisible(isVisible);
    }

    public void setRefreshing(boolean refreshing) {
        socieRefreshContainer.setRefreshing(refreshing);
    }

    public void onRefresh(){

    }

    public abstract void initToolbar(Toolbar toolbar);

    public Toolbar getToolbar() {
        return toolbar;
    }

    public abstract void initNoResultsView(NoResultsView noResultsView);

    public NoResultsView getNoResultsView() {
        return socieRefreshContainer.getNoResultsView();
    }

    public RecyclerView getRecycleList() {
        return recycleList;
    }
}
