/*
 * Lets a CoordinatorLayout child be dragged or set between an expanded position, with its top at
 * the parent's top, and a collapsed one pulled up so that only its lower peek height shows.
 * onLayoutChild computes the two offsets, places the sheet for the current state and creates the
 * ViewDragHelper, so touch handling and animated setState calls do nothing until the first layout.
 * Touches pass through onInterceptTouchEvent and onTouchEvent to the drag helper, whose callback
 * clamps the movement, reports the slide and picks an end on release. SettleRunnable steps the
 * animation frame by frame and then commits the target state, which reaches the TopSheetCallback
 * through setStateInternal.
 */
package nl.alvinor.socie.fragment.topsheet.base;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;

/**
 * Behavior of a sheet that hangs from the top of a CoordinatorLayout: expanded it shows at its own
 * top, collapsed only its lower peek height stays in view. States as in the bottom sheet: 1
 * dragging, 2 settling, 3 expanded, 4 collapsed.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    static final int STATE_DRAGGING = 1;
    static final int STATE_SETTLING = 2;
    static final int STATE_EXPANDED = 3;
    static final int STATE_COLLAPSED = 4;

    /**
     * Told about state changes and about every move of the sheet.
     */
    public abstract static class TopSheetCallback {

        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }

    /**
     * The sheet starts collapsed; a state set before layout is kept here and applied by
     * onLayoutChild.
     */
    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private int minOffset;
    private int maxOffset;
    private boolean ignoreEvents;
    private ViewDragHelper viewDragHelper;
    /**
     * Weak references, so the behavior does not keep the laid-out sheet or its scrolling child
     * alive.
     */
    private WeakReference<V> viewRef;
    private WeakReference<View> scrollingChildRef;
    private TopSheetCallback callback;

    public TopSheetBehavior() {
    }

    /**
     * Throws IllegalArgumentException unless the view's CoordinatorLayout params carry a
     * TopSheetBehavior; the cast to the caller's view type is unchecked.
     */
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        maxOffset = 0;
        // For a 400 px sheet with a 100 px peek this gives -300, so the collapsed sheet's bottom
        // 100 px stay on screen; when the peek is at least the height both offsets are 0.
        minOffset = Math.min(0, peekHeight - child.getHeight());
        // While dragging or settling the position is left as it is, so a layout pass does not
        // interrupt the gesture or animation.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, maxOffset - child.getTop());
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, minOffset - child.getTop());
        }
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // Looked up again on each layout, since the sheet's content may have changed.
        scrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown() || viewDragHelper == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A drag that starts on content which can still scroll belongs to that content.
            View scroll = scrollingChildRef != null ? scrollingChildRef.get() : null;
            // Set only on ACTION_DOWN, so the choice holds for the whole gesture.
            ignoreEvents = scroll != null
                    && parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                    && (scroll.canScrollVertically(1) || scroll.canScrollVertically(-1));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The gesture ends here, so the flag is cleared for the next ACTION_DOWN.
            if (ignoreEvents) {
                ignoreEvents = false;
                return false;
            }
        }
        return !ignoreEvents && viewDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown() || viewDragHelper == null) {
            return false;
        }
        if (!ignoreEvents) {
            viewDragHelper.processTouchEvent(event);
        }
        return !ignoreEvents;
    }

    public void setPeekHeight(int peekHeight) {
        // Negative values become 0; before the first layout only the height is stored, and
        // onLayoutChild derives the offsets later.
        this.peekHeight = Math.max(0, peekHeight);
        if (viewRef != null && viewRef.get() != null) {
            V child = viewRef.get();
            minOffset = Math.min(0, this.peekHeight - child.getHeight());
            if (state == STATE_COLLAPSED) {
                // A new layout pass moves a collapsed sheet to the new minOffset through
                // onLayoutChild.
                child.requestLayout();
            }
        }
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Moves the sheet to the expanded (3) or collapsed (4) state, sliding when it is laid out.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        // Not laid out yet: only the expanded and collapsed states are stored, with no callback
        // and no animation.
        if (viewRef == null || viewRef.get() == null) {
            if (state == STATE_EXPANDED || state == STATE_COLLAPSED) {
                this.state = state;
            }
            return;
        }
        V child = viewRef.get();
        int top;
        if (state == STATE_EXPANDED) {
            top = maxOffset;
        } else if (state == STATE_COLLAPSED) {
            top = minOffset;
        } else {
            return;
        }
        setStateInternal(STATE_SETTLING);
        // smoothSlideViewTo returns false when the sheet is already at the target top, so the
        // state is set at once.
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
        } else {
            setStateInternal(state);
        }
    }

    private void setStateInternal(int state) {
        // Repeated states are dropped, so the callback hears each change once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        View sheet = viewRef != null ? viewRef.get() : null;
        if (sheet != null && callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    private void dispatchOnSlide(int top) {
        View sheet = viewRef != null ? viewRef.get() : null;
        // The slide offset runs from 0 collapsed to 1 expanded: with minOffset -300, a top of -150
        // gives 0.5. The inequality check avoids dividing by zero when there is no travel.
        if (sheet != null && callback != null && maxOffset != minOffset) {
            callback.onSlide(sheet, (float) (top - minOffset) / (maxOffset - minOffset));
        }
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first one
     * with nested scrolling enabled, or null.
     */
    private View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the sheet this behavior laid out can be captured, and not while a drag is
            // already in progress.
            return state != STATE_DRAGGING && viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top;
            int targetState;
            // A downward fling opens the sheet, an upward one closes it; otherwise the nearest end wins.
            if (yvel > 0 || (yvel == 0 && Math.abs(releasedChild.getTop() - maxOffset) < Math.abs(releasedChild.getTop() - minOffset))) {
                top = maxOffset;
                targetState = STATE_EXPANDED;
            } else {
                top = minOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the sheet's top between minOffset and 0, so it can neither rise past collapsed
            // nor drop below expanded.
            return Math.max(minOffset, Math.min(top, maxOffset));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left stops any sideways movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // ViewDragHelper checks vertical touch slop only when this range is positive, so a
            // sheet with no travel cannot be dragged.
            return maxOffset - minOffset;
        }
    };

    private class SettleRunnable implements Runnable {

        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling returns true while the view is still moving; the runnable then
            // posts itself for the next frame.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }
}
