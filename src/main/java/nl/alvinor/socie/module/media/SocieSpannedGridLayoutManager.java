/*
 * Vertical spanned grid layout in which the first item is measured to the RecyclerView's full size
 * and its real height shifts every later frame. measureChild records how much the first item's
 * height changed and moves the other items' frames by that amount. That relies on position 0 being
 * measured before the others. Scrolling is taken over to allow movement only while more content
 * exists in that direction. Scroll offsets are clamped at zero at the top and at the end of the
 * content at the bottom.
 */
package nl.alvinor.socie.module.media;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;

public class SocieSpannedGridLayoutManager extends SpannedGridLayoutManager {

    private final RecyclerView parent;

    /**
     * Height change of the first item's frame from its last measurement; zero until position 0 is
     * measured.
     */
    private int firstChildHeightDifference;

    /**
     * Creates a vertical spanned grid layout manager for the given RecyclerView.
     *
     * @param parent RecyclerView this layout manager is used for
     * @param spans  Default amount of spans for each row
     */
    public SocieSpannedGridLayoutManager(RecyclerView parent, int spans) {
        super(Orientation.VERTICAL, spans);

        this.parent = parent;
    }

    @Override
    protected void measureChild(int position, View childView) {
        super.measureChild(position, childView);

        // The frame from getChildFrames is modified in place, so the library's stored layout picks
        // up the new bounds.
        Rect rect = getChildFrames().get(position);

        if (position == 0) {
            int oldHeight = rect.height();

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            childView.measure(widthSpec, heightSpec);

            int newHeight = childView.getMeasuredHeight();
            // For a ViewGroup with children, the first child's measured height is used instead of
            // the container's, which was forced to the parent's height.
            if (childView instanceof ViewGroup && ((ViewGroup) childView).getChildCount() > 0) {
                newHeight = ((ViewGroup) childView).getChildAt(0).getMeasuredHeight();
            }
            childView.layout(0, 0, parent.getMeasuredWidth(), newHeight);

            rect.right = childView.getMeasuredWidth();
            rect.bottom = rect.top + newHeight;

            // For example, a first frame 300 tall measured at 500 gives 200, and a later frame at
            // top 300 moves to 500.
            firstChildHeightDifference = newHeight - oldHeight;
        } else {
            rect.top += firstChildHeightDifference;
            rect.bottom += firstChildHeightDifference;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0) {
            return 0;
        }

        // Upward scrolling needs a positive scroll offset. Downward scrolling needs a laid-out
        // last child and either more adapter items beyond the last visible one or content reaching
        // past the layout size.
        boolean canScrollUp = getFirstVisiblePosition() >= 0 && getScroll() > 0 && dy < 0;
        View lastViewOnScreen = parent.getChildAt(parent.getChildCount() - 1);
        boolean canScrollDown = lastViewOnScreen != null &&
                (getSize() <= lastViewOnScreen.getBottom() ||
                        getLastVisiblePosition() + 1 < state.getItemCount()) &&
                dy > 0;

        if (canScrollUp || canScrollDown) {
            // The sign is flipped because scrollBy offsets children by its argument. Negating the
            // result reports the consumed distance in RecyclerView's sign.
            int scrolled = scrollBy(-dy, state);

            Direction direction = dy > 0 ? Direction.END : Direction.START;

            recycleChildrenOutOfBounds(direction, recycler);
            fillGap(direction, recycler, state);

            return -scrolled;
        } else {
            return 0;
        }
    }

    @Override
    protected int scrollBy(int dy, RecyclerView.State state) {
        View lastViewOnScreen = parent.getChildAt(parent.getChildCount() - 1);

        int difference = 0;
        if (lastViewOnScreen != null) {
            // The scroll offset plus the last child's bottom plus padding gives the content's end
            // in scroll coordinates; it is used below to clamp the bottom.
            difference = getScroll() + lastViewOnScreen.getBottom() + getPaddingStartForOrientation() + getPaddingEndForOrientation();
        }

        int realScroll = getScroll();
        setScroll(getScroll() - dy);
        if (getScroll() < 0) {
            // Overshooting the top cuts the movement to the distance that was left. For example,
            // scroll 10 and dy 30 give -20, so dy becomes 10 and scroll becomes 0.
            dy += getScroll();
            setScroll(0);
        }

        // When the last item is already visible and the new position would pass the content's end,
        // scroll is pinned so the content's end meets the layout size. dy is reduced by the same
        // excess.
        if (lastViewOnScreen != null &&
                getScroll() + getSize() > realScroll + lastViewOnScreen.getBottom() &&
                getLastVisiblePosition() + 1 >= state.getItemCount()) {
            dy -= difference - getSize() - getScroll();
            setScroll(difference - getSize());
        }

        if (getOrientation() == Orientation.VERTICAL) {
            parent.offsetChildrenVertical(dy);
        } else {
            parent.offsetChildrenHorizontal(dy);
        }

        return dy;
    }
}
