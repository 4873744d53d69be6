/*
 * Adds a loading row to the list adapter: while showLoader is on, the last content position
 * reports TYPE_LOADING, gets a built-in loading view and is never handed to the subclass for
 * binding. Subclasses create and bind all other positions through the two abstract hooks.
 */
package nl.alvinor.socie.adapter.base;

import android.view.ViewGroup;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public abstract class CustomRecycleInfiniteAdapter<E> extends CustomRecycleAdapter<E> {

    public static final int TYPE_LOADING = -1;
    /**
     * Off by default, so no position shows the loader until setShowLoader(true).
     */
    private boolean showLoader = false;
    private boolean loaderVisible = false;

    public abstract WidgetViewHolder onCreateWidgetViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindWidgetViewHolder(final WidgetViewHolder holder, final int position);

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_LOADING) {
            // Set once a loading holder is created; nothing in this class sets it back to false.
            loaderVisible = true;
            return new WidgetViewHolder<>(new ActivitiesLoadingView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return onCreateWidgetViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
        if(getItemViewType(position) != TYPE_LOADING) {
            onBindWidgetViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The loader takes the slot of the last stored entry rather than an extra row: with 5
        // entries, position 4 is the loader.
        if(position == (getContent().size() - 1) && showLoader) {
            return TYPE_LOADING;
        }
        return super.getItemViewType(position);
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public boolean isLoaderVisible() {
        return loaderVisible;
    }
}
