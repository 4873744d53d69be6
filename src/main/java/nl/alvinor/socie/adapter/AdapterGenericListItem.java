/*
 * Shows a list of GenericListItems, one GenericListItemWidget per row. The widget is created in
 * code rather than inflated, and each bind passes it the item at that position.
 */
package nl.alvinor.socie.adapter;

import android.view.ViewGroup;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.base.GenericListItem;
import nl.alvinor.socie.widget.list.item.GenericListItemWidget;

/**
 * One GenericListItemWidget row per item.
 */
public class AdapterGenericListItem extends CustomRecycleAdapter<GenericListItem> {

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row fills the list's width and is as tall as its content.
        return new WidgetViewHolder<>(new GenericListItemWidget(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The widget is cast back from the holder, and each bind replaces the whole item shown by a
     * reused widget.
     */
    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        ((GenericListItemWidget) holder.getWidget()).updateItem(getContent(position));
    }
}
