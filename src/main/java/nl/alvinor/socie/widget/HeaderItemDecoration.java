package nl.alvinor.socie.widget;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sticky header drawn over the top of a list. Before each draw the listener is given the header
 * view and the adapter position of the top row, so it can show the section that row belongs to.
 * With a header view type, the sticky header is pushed up by the next row of that type as it
 * reaches the top.
 */
public class HeaderItemDecoration<V extends View> extends RecyclerView.ItemDecoration {

    private final V header;
    private final OnUpdateHeaderListener<V> onUpdateHeaderListener;
    private final int headerViewType;

    public HeaderItemDecoration(V header, OnUpdateHeaderListener<V> onUpdateHeaderListener) {
        // INVALID_TYPE turns the push-up effect off; the sticky header then never moves.
        this(header, onUpdateHeaderListener, RecyclerView.INVALID_TYPE);
    }

    public HeaderItemDecoration(V header, OnUpdateHeaderListener<V> onUpdateHeaderListener, int headerViewType) {
        this.header = header;
        this.onUpdateHeaderListener = onUpdateHeaderListener;
        this.headerViewType = headerViewType;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Child 0 is the first laid-out row, the top one in a vertical list; an empty list draws
        // no header.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topPosition = parent.getChildAdapterPosition(topChild);
        // A row not bound to an adapter position has no section, so that frame skips the header
        // instead of showing a wrong one.
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Called every frame before the visibility check, so the listener may hide the header for
        // positions that have no section.
        if (onUpdateHeaderListener != null) {
            onUpdateHeaderListener.onUpdate(header, topPosition);
        }

        if (header.getVisibility() != View.VISIBLE) {
            return;
        }

        // The header is not attached to the list, so it must be measured and laid out by hand
        // before it can draw.
        measureHeader(parent);

        int offset = getPushOffset(parent);

        canvas.save();
        // The offset is zero or negative, so the header only ever slides up from the list's top.
        canvas.translate(parent.getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }

    private void measureHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec;
        // A fixed height in the layout params is kept; otherwise the header takes its natural
        // height.
        if (params != null && params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Zero, or a negative offset while a header row below the top row overlaps the sticky header.
     */
    private int getPushOffset(RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (headerViewType == RecyclerView.INVALID_TYPE || adapter == null) {
            return 0;
        }

        int headerHeight = header.getMeasuredHeight();
        // Starts at 1 because child 0 is the row under the sticky header and never pushes it.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            if (position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) != headerViewType) {
                continue;
            }

            int childTop = child.getTop();
            // Only the first header row found decides. With a 48 px header, a header row at top 30
            // gives -18; at top 60 it gives 0.
            if (childTop > headerHeight) {
                return 0;
            }
            return childTop - headerHeight;
        }
        return 0;
    }

    public interface OnUpdateHeaderListener<V extends View> {
        void onUpdate(V header, int position);
    }
}
