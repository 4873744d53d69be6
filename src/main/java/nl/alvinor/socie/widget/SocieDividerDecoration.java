package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Space and a divider below list rows. Whether a row gets them is decided per pair of view types:
 * the row's own type and the type of the row below it (RecyclerView.INVALID_TYPE below the last
 * row). By default every row except the last gets both. Where both show, the divider fills the
 * space across the full width; a divider alone takes its own height.
 */
public class SocieDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private Drawable drawable;

    /**
     * A thin divider line and no extra space.
     */
    public SocieDividerDecoration(Context context) {
        // With spacing 0 the bottom space is just the divider's intrinsic height.
        this(context, 0);
    }

    /**
     * Space only, no divider.
     */
    public SocieDividerDecoration(int spacing) {
        // The drawable stays null, so onDraw draws nothing and only the spacing is added.
        this.spacing = spacing;
    }

    /**
     * Space of the given height in pixels, filled with the divider.
     */
    public SocieDividerDecoration(Context context, int spacing) {
        this.spacing = spacing;
        this.drawable = ContextCompat.getDrawable(context, R.drawable.divider);
    }

    /**
     * Takes effect on the next layout and draw; null removes both the divider and its height from
     * the offsets.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Override either check to decide per pair of view types; INVALID_TYPE as next type means the
     * last row.
     */
    protected boolean isDrawableVisible(int viewType, int nextViewType) {
        return nextViewType != RecyclerView.INVALID_TYPE;
    }

    protected boolean isSpacingVisible(int viewType, int nextViewType) {
        return nextViewType != RecyclerView.INVALID_TYPE;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        if (position == RecyclerView.NO_POSITION || adapter == null) {
            // A row without an adapter position gets no space, as its neighbours cannot be looked
            // up.
            outRect.set(0, 0, 0, 0);
            return;
        }

        outRect.set(0, 0, 0, getBottomSpace(adapter, position));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        if (drawable == null || adapter == null) {
            return;
        }

        // The divider spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            int viewType = adapter.getItemViewType(position);
            int nextViewType = getNextViewType(adapter, position);

            if (isDrawableVisible(viewType, nextViewType)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin and follows its translation, so the
                // divider moves with rows during item animations.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Uses the same height as the row's offset, so with spacing the divider fills the
                // whole gap: spacing 16 with a 1 px divider gives a 16 px band.
                int bottom = top + getBottomSpace(adapter, position);

                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        }
    }

    private int getBottomSpace(RecyclerView.Adapter<?> adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        int nextViewType = getNextViewType(adapter, position);

        int bottom = 0;
        // Spacing 16 with a 2 px divider gives 16; spacing 0 gives 2. An intrinsic height of -1
        // (no size) loses to max and adds nothing.
        if (spacing > 0 && isSpacingVisible(viewType, nextViewType)) {
            bottom = spacing;
        }
        if (drawable != null && isDrawableVisible(viewType, nextViewType)) {
            bottom = Math.max(bottom, drawable.getIntrinsicHeight());
        }
        return bottom;
    }

    private static int getNextViewType(RecyclerView.Adapter<?> adapter, int position) {
        // The last row has no next row, so its next type is INVALID_TYPE, which the default checks
        // treat as "no space, no divider".
        return position + 1 < adapter.getItemCount() ? adapter.getItemViewType(position + 1) : RecyclerView.INVALID_TYPE;
    }
}
