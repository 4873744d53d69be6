package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Space between the overview widgets, with room below the last widget for a floating button when
 * an additional bottom space is set.
 */
public class OverviewDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private int additionalBottomSpace;

    public OverviewDividerDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);
    }

    /**
     * Pixels added below the last widget; 0 removes them. Takes effect on the next layout.
     */
    public void setAdditionalBottomSpace(int additionalBottomSpace) {
        this.additionalBottomSpace = additionalBottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // Every widget gets spacing below it, and only the first also gets spacing above, so
        // neighbours are spaced once. Example: with spacing 8 px, item 0 gets 8 top and 8 bottom,
        // and the others get 0 top and 8 bottom.
        outRect.set(0, position == 0 ? spacing : 0, 0, spacing);

        // NO_POSITION is -1, which equals itemCount - 1 when the list is empty. This check keeps a
        // detached view from getting the extra space.
        if (position != RecyclerView.NO_POSITION && position == itemCount - 1) {
            outRect.bottom += additionalBottomSpace;
        }
    }
}
