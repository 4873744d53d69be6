/*
 * Keeps a copy of the items given to setItems and shows either the first collapsedCount of them
 * plus one extra row, or all of them. isCollapsed and getVisibleItemCount derive this split from
 * the item count, collapsedCount and isExpanded. getItemCount, getItemViewType and getItem all
 * follow that same split. Subclasses create and bind their item rows and pass SHOW_MORE_VIEW_TYPE
 * on to this class, whose binding sets the remaining count and a click listener that expands the
 * list.
 */
package nl.alvinor.socie.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.EmptyViewHolder;
import nl.alvinor.socie.widget.row.ShowMoreRowWidget;

/**
 * List that shows only the first collapsedCount items, followed by a "Show N more" row while more
 * exist; tapping that row shows all items. Items have view type 0, and the base's own rows a
 * positive view type, so subclasses map every type of 0 or less to their item row.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SHOW_MORE_VIEW_TYPE = 100;

    private final List<Object> items = new ArrayList<>();

    private int collapsedCount;
    /**
     * Set only by a tap on the show-more row and never reset, so a later setItems or
     * setCollapsedCount keeps the list fully shown.
     */
    private boolean isExpanded = false;

    public ExpandableRecyclerViewAdapter(int collapsedCount) {
        this.collapsedCount = collapsedCount;
    }

    public void setCollapsedCount(int collapsedCount) {
        this.collapsedCount = collapsedCount;
        notifyDataSetChanged();
    }

    public void setItems(Collection<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The item at the position, or null for the "show more" row.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < getVisibleItemCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With collapsedCount 3 and 5 items, 3 visible items plus the show-more row give 4; with
        // exactly 3 items nothing is collapsed and the count is 3.
        return getVisibleItemCount() + (isCollapsed() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isCollapsed() && position == getVisibleItemCount()) {
            return SHOW_MORE_VIEW_TYPE;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SHOW_MORE_VIEW_TYPE) {
            ShowMoreRowWidget widget = new ShowMoreRowWidget(parent.getContext());
            widget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ShowMoreViewHolder(widget);
        }
        return new EmptyViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShowMoreViewHolder) {
            ShowMoreRowWidget widget = ((ShowMoreViewHolder) holder).widget;
            // Shows how many items are hidden: 5 items with 3 visible gives 2.
            widget.setCount(items.size() - getVisibleItemCount());
            widget.setOnClickListener(v -> {
                isExpanded = true;
                notifyDataSetChanged();
            });
        }
    }

    private boolean isCollapsed() {
        return !isExpanded && items.size() > collapsedCount;
    }

    private int getVisibleItemCount() {
        // A negative collapsedCount is clamped to 0 visible items.
        return isCollapsed() ? Math.max(collapsedCount, 0) : items.size();
    }

    private static final class ShowMoreViewHolder extends RecyclerView.ViewHolder {

        private final ShowMoreRowWidget widget;

        private ShowMoreViewHolder(ShowMoreRowWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
