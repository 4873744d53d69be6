/*
 * Splits creation and binding of an AdapterStorage-backed list into header and item hooks, using
 * each entry's stored type to choose between them.
 */
package nl.alvinor.socie.adapter.base.v2;

import android.view.ViewGroup;

import nl.alvinor.socie.adapter.base.CustomRecycleDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.donations.models.ListItem;

public abstract class AbstractDividedAdapter extends AbstractRecycleAdapter {

    public abstract WidgetViewHolder onCreateItem(ViewGroup parent);

    public abstract WidgetViewHolder onCreateHeader(ViewGroup parent);

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than TYPE_HEADER creates an item holder.
        return (viewType == CustomRecycleDividedAdapter.TYPE_HEADER) ? onCreateHeader(parent) : onCreateItem(parent);
    }

    public abstract void onBindItem(final WidgetViewHolder holder, final ListItem object, final int position);

    public abstract void onBindHeader(final WidgetViewHolder holder, final ListItem object, final int position);

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
        // Both hooks receive the plain ListItem from storage; positions whose type is neither
        // header nor item get no binding.
        if (getItemViewType(position) == CustomRecycleDividedAdapter.TYPE_HEADER)
            onBindHeader(holder, getListItem(position), position);
        else if (getItemViewType(position) == CustomRecycleDividedAdapter.TYPE_ITEM)
            onBindItem(holder, getListItem(position), position);
    }

}
