/*
 * Wraps another SocieRecycleAdapter and forwards content, counts, holder creation and binding to
 * it, adding the same loading-row behavior as the infinite base adapter. The wrapped adapter keeps
 * the data; this wrapper only decides whether the last position shows a loading view in place of
 * the wrapped row.
 */
package nl.alvinor.socie.adapter.base;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public class InfiniteAdapter<E> extends SocieRecycleAdapter<E> {

    private SocieRecycleAdapter<E> adapter;
    private boolean showLoader = false;
    private boolean loaderVisible = false;


    public InfiniteAdapter(SocieRecycleAdapter<E> adapter) {
        // The loader is shown by default when no flag is given.
        this(adapter, true);
    }

    public InfiniteAdapter(SocieRecycleAdapter<E> adapter, boolean showLoader) {
        this.adapter = adapter;
        this.showLoader = showLoader;
    }

    @Override
    public void setContent(List<E> content) {
        adapter.setContent(content);
    }

    @Override
    public ArrayList<E> getContent() {
        return adapter.getContent();
    }

    @Override
    public E getContent(int position) {
        return adapter.getContent(position);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 marks the loading row, matching the value getItemViewType returns for it.
        if(viewType == -1) {
            loaderVisible = true;
            return new WidgetViewHolder<>(new ActivitiesLoadingView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
        if(getItemViewType(position) != -1) {
            // Positions pass through unchanged, since the wrapper adds no rows of its own.
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 entries and showLoader on, position 4 returns -1 and positions 0 to 3 use the
        // wrapped adapter's types.
        if(position == (getContent().size() - 1) && showLoader) {
            return -1;
        }
        return adapter.getItemViewType(position);
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public boolean isLoaderVisible() {
        return loaderVisible;
    }
}
