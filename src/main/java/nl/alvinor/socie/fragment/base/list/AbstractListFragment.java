/*
 * Base list fragment with a fixed layout holding a toolbar, a container widget with loading and
 * empty-state views, and a RecyclerView. onViewCreated only looks the views up. init then passes
 * each view to its initializer hook in a fixed order: toolbar, loading animation, no-results view,
 * list. Subclasses override the hooks they need and toggle the loading and empty states through
 * the container.
 */
package nl.alvinor.socie.fragment.base.list;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.AbstractSocieFragment;
import nl.alvinor.socie.fragment.base.interfaces.LoadingViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.NoResultsViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.RecycleViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.ToolbarInitializer;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.base.SocieBaseContainerWidget;

public abstract class AbstractListFragment extends AbstractSocieFragment implements ToolbarInitializer, RecycleViewInitializer, LoadingViewInitializer, NoResultsViewInitializer {
    private Toolbar toolbar;
    private SocieBaseContainerWidget socieBaseContainerWidget;
    private RecyclerView recyclerView;

    public AbstractListFragment() {
        super(R.layout.list_fragment_abstract);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields stay null until the view is created, so init and the setters must only run
        // after onViewCreated.
        toolbar = view.findViewById(R.id.toolbar);
        socieBaseContainerWidget = view.findViewById(R.id.socie_container_widget);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void init() {
        initToolbar(toolbar);
        initLoadingView(socieBaseContainerWidget.getLoadingAnimation());
        initNoResultsView(socieBaseContainerWidget.getNoResultsView());
        initRecycleView(recyclerView);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {

    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        // Sets a default vertical layout; an override that skips super leaves the list with no
        // layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initLoadingView(@NonNull LottieAnimationView loadingAnimation) {

    }

    @Override
    public void initNoResultsView(@NonNull NoResultsView noResultsView) {
        // By default the empty-state view is visible from the start; setNoResultsVisible toggles
        // it through the container later.
        noResultsView.setVisibility(View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        socieBaseContainerWidget.setLoading(loading);
    }

    public void setNoResultsVisible(boolean isVisible) {
        socieBaseContainerWidget.setNoResultsVisible(isVisible);
    }

    /**
     * Returns null here, while init passes the container's own view to initNoResultsView.
     */
    @Override
    public NoResultsView getNoResultsView() {
        return null;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }
}
