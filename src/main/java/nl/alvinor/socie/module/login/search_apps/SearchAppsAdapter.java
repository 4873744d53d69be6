/*
 * Adapter for community search results. It creates a SearchAppView per row, binds the community at
 * that position and passes on one shared click listener.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Arrays;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.CommunitySearch;

public class SearchAppsAdapter extends CustomRecycleAdapter<CommunitySearch> {
    private OnSearchAppViewClickListener onSearchAppViewClickListener;

    /**
     * Replaces the content with the given communities; a call with no arguments clears the list.
     */
    public void setCommunities(@NonNull final CommunitySearch... communities) {
        setContent(Arrays.asList(communities));
    }


    @NonNull
    @Override
    public WidgetViewHolder<SearchAppView> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WidgetViewHolder<>(new SearchAppView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        final SearchAppView searchAppView = (SearchAppView) holder.getWidget();
        searchAppView.setCommunity(getContent(position));
        // The listener is set again on every bind, so a recycled row always carries the adapter's
        // current listener.
        searchAppView.setClickListener(onSearchAppViewClickListener);
    }

    public void setOnSearchAppViewClickListener(final OnSearchAppViewClickListener onSearchAppViewClickListener) {
        this.onSearchAppViewClickListener = onSearchAppViewClickListener;
    }
}
