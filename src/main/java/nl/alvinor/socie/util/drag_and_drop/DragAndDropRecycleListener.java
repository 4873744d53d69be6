/*
 * Connects ItemTouchHelper to a DragAndDropListener. It allows only vertical dragging and no
 * swiping, and it turns the helper's move, selection and clear events into onRowMoved,
 * onRowSelected and onRowClear calls. Long-press dragging is on by default and can be switched at
 * any time through setLongPressDrag.
 */
package nl.alvinor.socie.util.drag_and_drop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;

public class DragAndDropRecycleListener extends ItemTouchHelper.Callback {

    private DragAndDropListener dragAndDropListener;

    private boolean longPressDrag;

    public DragAndDropRecycleListener(DragAndDropListener dragAndDropListener) {
        this(dragAndDropListener, true);
    }

    public DragAndDropRecycleListener(DragAndDropListener dragAndDropListener, boolean longPressDrag) {
        this.dragAndDropListener = dragAndDropListener;
        this.longPressDrag = longPressDrag;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down drag flags with zero swipe flags, so rows can only be dragged vertically.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning true reports the move as applied, so the dragged row takes the target's
        // position.
        dragAndDropListener.onRowMoved(source.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-idle state, such as a drag starting, reaches the listener; the end of a drag
        // is handled in clearView. Holders of other types are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof WidgetViewHolder) {
                WidgetViewHolder myViewHolder = (WidgetViewHolder) viewHolder;
                dragAndDropListener.onRowSelected(myViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default clearView runs first, then the listener undoes its selection change, such as
        // the fade.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof WidgetViewHolder) {
            WidgetViewHolder myViewHolder = (WidgetViewHolder) viewHolder;
            dragAndDropListener.onRowClear(myViewHolder);
        }
    }

    public void setLongPressDrag(boolean longPressDrag) {
        this.longPressDrag = longPressDrag;
    }
}
