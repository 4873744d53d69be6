/*
 * A vertical, top-down LinearLayoutManager whose smooth scroll uses its own scroller that aligns
 * the target row with the list's top edge, instead of stopping as soon as the row is visible.
 */
package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout whose smooth scroll brings the target row to the top of the list.
 */
public class RecyclerScrollLayoutManager extends LinearLayoutManager {

    /**
     * Kept because each new LinearSmoothScroller needs a context to work out its scroll speed from
     * the display metrics.
     */
    private final Context context;

    public RecyclerScrollLayoutManager(Context context) {
        super(context, VERTICAL, false);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // A fresh scroller is made for every call, since a smooth scroller is started for one
        // target.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
