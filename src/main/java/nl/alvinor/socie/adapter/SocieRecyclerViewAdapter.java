package nl.alvinor.socie.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.EmptyViewHolder;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

/**
 * Base for lists of mixed rows kept as one list of objects. An Integer item is a row marker whose
 * value is its view type; other items get view type 0 unless a subclass maps them.
 *
 * With infinite scrolling on, a loading row follows the items as long as the last page given
 * (setItems or addItems) was not empty; an empty page ends the list.
 */
public abstract class SocieRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must not clash with any view type a subclass uses.
     */
    public static final int LOADING_VIEW_TYPE = 100;

    private final List<Object> items = new ArrayList<>();

    private boolean hasInfiniteScrolling = false;
    private boolean canLoadMore = false;

    public SocieRecyclerViewAdapter() {
        // With stable ids, equal items share an id, because ids come from hashCode. The loading
        // row's id is the hashCode of the Integer marker.
        setHasStableIds(true);
    }

    public void setHasInfiniteScrolling(boolean hasInfiniteScrolling) {
        this.hasInfiniteScrolling = hasInfiniteScrolling;
        // If the last page was not empty, turning this on shows the loading row at once.
        notifyDataSetChanged();
    }

    /**
     * Replaces all items.
     */
    public void setItems(Collection<?> items) {
        this.items.clear();
        this.items.addAll(items);
        // An empty collection here means there is nothing to page, so no loading row shows.
        canLoadMore = !items.isEmpty();
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items; an empty page removes the loading row.
     */
    public void addItems(Collection<?> items) {
        this.items.addAll(items);
        // The loading row depends only on the latest page, so a non-empty page after an empty one
        // brings the row back.
        canLoadMore = !items.isEmpty();
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        // The loading row stays hidden until setItems or addItems gives a non-empty page.
        canLoadMore = false;
        notifyDataSetChanged();
    }

    /**
     * Position must point at an item, not the loading row; otherwise items.remove throws
     * IndexOutOfBoundsException. The loading row's state is left as it was.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The item at the position, the LOADING_VIEW_TYPE marker for the loading row, or null outside
     * the list.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else if (position == items.size() && isLoadingRowVisible()) {
            // The loading row always sits right after the last item, at position items.size().
            return LOADING_VIEW_TYPE;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (isLoadingRowVisible() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof Integer) {
            // An Integer item is used directly as the view type, so an Integer of
            // LOADING_VIEW_TYPE in the items also creates a loading row.
            return (Integer) item;
        }
        return 0;
    }

    /**
     * Ids come from the item's hashCode; subclasses give their own items ids from their keys.
     */
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        return item != null ? item.hashCode() : RecyclerView.NO_ID;
    }

    /**
     * Creates the loading row; any other view type that reaches the base gets an empty row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            return new WidgetViewHolder<>(new ActivitiesLoadingView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new EmptyViewHolder(parent.getContext());
    }

    private boolean isLoadingRowVisible() {
        return hasInfiniteScrolling && canLoadMore;
    }
}
