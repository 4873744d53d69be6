/*
 * Wraps a CustomRecycleAdapter so a RecyclerView list can be reordered by dragging. View creation,
 * binding, item count and content pass straight through to the wrapped adapter, while this class
 * answers the DragAndDropListener calls. A move reorders the wrapped adapter's list and tells the
 * RecyclerView, and selecting or clearing a row changes its widget's opacity.
 */
package nl.alvinor.socie.util.drag_and_drop;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.base.SocieRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;

public class DragAndDropAdapter<E> extends SocieRecycleAdapter<E> implements DragAndDropListener {

    CustomRecycleAdapter<E> customRecycleAdapter;

    public DragAndDropAdapter(CustomRecycleAdapter<E> customRecycleAdapter) {
        this.customRecycleAdapter = customRecycleAdapter;
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return customRecycleAdapter.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        customRecycleAdapter.bindViewHolder(holder,position);
    }

    public void setContent(List<E> items) {
        customRecycleAdapter.setContent(items);
    }

    @Override
    public int getItemCount() {
        return customRecycleAdapter.getItemCount();
    }

    public ArrayList<E> getContent() {
        return customRecycleAdapter.getContent();
    }

    public E getContent(int position) {
        return customRecycleAdapter.getContent(position);
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Swapping neighbours step by step shifts the rows in between by one and keeps their
        // order. For example, moving 1 to 3 on [A,B,C,D] gives [A,C,D,B], which is the single move
        // notifyItemMoved reports. The list from getContent() must be the wrapped adapter's own
        // list for the swaps to show.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(customRecycleAdapter.getContent(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(customRecycleAdapter.getContent(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(WidgetViewHolder holder) {
        // Half opacity marks the dragged row until onRowClear restores it; a null holder or widget
        // is skipped.
        if (holder != null && holder.getWidget() != null) {
            holder.getWidget().setAlpha(0.5f);
        }
    }

    @Override
    public void onRowClear(WidgetViewHolder holder) {
        if (holder != null && holder.getWidget() != null) {
            holder.getWidget().setAlpha(1f);
        }
    }
}
