/*
 * Backs an adapter with a swappable AdapterStorage that supplies the row count, the entries and
 * their view types.
 */
package nl.alvinor.socie.adapter.base.v2;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.alvinor.socie.adapter.base.v2.models.AdapterStorage;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.donations.models.ListItem;

public abstract class AbstractRecycleAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

    /**
     * Null until setListItems runs, and getItemCount reports zero meanwhile; the other accessors
     * need it set first.
     */
    private AdapterStorage storage;

    public void setListItems(AdapterStorage storage) {
        // The given storage is held as is and the whole list is redrawn.
        this.storage = storage;
        notifyDataSetChanged();
    }

    public ListItem getListItem(int position) {
        return this.storage.getItem(position);
    }

    public ArrayList getListItems() {
        return this.storage.getItems();
    }

    @Override
    public int getItemCount() {
        return (storage != null) ? storage.getItemCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return storage.getItem(position).getType();
    }


    public AdapterStorage getStorage(){
        return this.storage;
    }
}
