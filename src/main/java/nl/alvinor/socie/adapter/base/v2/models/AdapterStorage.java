package nl.alvinor.socie.adapter.base.v2.models;

import java.util.ArrayList;

import nl.alvinor.socie.module.donations.models.ListItem;

/**
 * The rows of an AbstractRecycleAdapter; subclasses fill items, each row's type choosing its view.
 */
public abstract class AdapterStorage {

    protected final ArrayList<ListItem> items = new ArrayList<>();

    public ListItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the rows.
        return items.get(position);
    }

    public ArrayList<ListItem> getItems() {
        // This is the live list, so changes made through it change the rows directly.
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
