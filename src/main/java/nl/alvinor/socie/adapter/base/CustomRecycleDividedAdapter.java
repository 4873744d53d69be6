/*
 * Turns a map of groups into one flat list of header and item entries and lets subclasses create
 * and bind each kind through separate hooks. setItems flattens the map, the inherited loader logic
 * may claim the last position, and every other position is routed by its entry's own type.
 */
package nl.alvinor.socie.adapter.base;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.donations.models.HeaderItem;
import nl.alvinor.socie.module.donations.models.ListItem;

public abstract class CustomRecycleDividedAdapter<Q, E> extends CustomRecycleInfiniteAdapter<ListItem> {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    public abstract WidgetViewHolder onCreateItem(ViewGroup parent);

    public abstract WidgetViewHolder onCreateHeader(ViewGroup parent);

    public abstract void onBindItem(final WidgetViewHolder holder, final ListItem<E> object, final int position);

    public abstract void onBindHeader(final WidgetViewHolder holder, final HeaderItem<Q> object, final int position);

    @Override
    public WidgetViewHolder onCreateWidgetViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER, including unexpected values, gets an item holder.
        return (viewType == TYPE_HEADER) ? onCreateHeader(parent) : onCreateItem(parent);
    }

    @Override
    public void onBindWidgetViewHolder(final WidgetViewHolder holder, final int position) {
        // Entries whose type is neither TYPE_HEADER nor TYPE_ITEM are left unbound; the casts rely
        // on header entries being HeaderItem instances.
        if (getItemViewType(position) == TYPE_HEADER)
            onBindHeader(holder, ((HeaderItem<Q>) getContent(position)), position);
        else if (getItemViewType(position) == TYPE_ITEM)
            onBindItem(holder, ((ListItem<E>) getContent(position)), position);
    }

    @Override
    public int getItemViewType(int position) {
        int original = super.getItemViewType(position);
        if(original == TYPE_LOADING) return original;
        // Outside the loader slot, the stored entry's own getType result decides the view type.
        return getContent(position).getType();
    }

    public void setItems(LinkedHashMap<Q, List<E>> items) {
        ArrayList<ListItem> list = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so {A:[x,y], B:[z]} becomes Header A, x, y, Header
        // B, z; a key with an empty list still gets its header.
        for (Map.Entry<Q, List<E>> entry : items.entrySet()) {
            list.add(new HeaderItem(entry.getKey()));
            for (E ch : entry.getValue()) {
                list.add(new ListItem<>(ch));
            }
        }
        setContent(list);
    }

}
