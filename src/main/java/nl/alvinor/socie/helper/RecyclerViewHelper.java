/*
 * Smooth-scrolls a RecyclerView until a given item is aligned to the top of the list. It jumps
 * straight to the item when no layout manager is set.
 */
package nl.alvinor.socie.helper;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewHelper {

    private RecyclerViewHelper() {
        // not initializable
    }

    /**
     * Scrolls smoothly until the item at the position is at the top of the list.
     */
    public static void scrollTo(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A smooth scroller needs a layout manager to be started on, so without one the position
        // goes to scrollToPosition instead.
        if (layoutManager == null) {
            recyclerView.scrollToPosition(position);
            return;
        }

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target's top edge with the list's top edge. Without it,
                // the scroll stops as soon as the item is just visible.
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }
}
