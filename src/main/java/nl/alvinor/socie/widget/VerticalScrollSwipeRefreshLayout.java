/*
 * Records each gesture's start point and, once a drag is judged horizontal, declines to intercept
 * the rest of that gesture; all other events go to SwipeRefreshLayout's own interception. The
 * horizontal flag is cleared when a gesture starts and when it ends or is cancelled.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that leaves sideways drags to its children, so horizontal lists inside it can
 * scroll without starting a refresh.
 */
public class VerticalScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * How far in pixels a finger must move before it counts as a drag, scaled for the device.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean isHorizontalDrag;

    public VerticalScrollSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public VerticalScrollSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each later move is measured against this start point, not against the previous
                // move.
                startX = event.getX();
                startY = event.getY();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the drag is horizontal, every later move returns false at once, so the
                // refresh layout never takes the gesture over mid-swipe.
                if (isHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // Decided once per gesture, at the first move past the touch slop.
                if (dx > touchSlop && dx > dy) {
                    // Example with a touch slop of 16: a move of dx 20, dy 5 marks the drag
                    // horizontal, while dx 20, dy 25 leaves it to SwipeRefreshLayout.
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
