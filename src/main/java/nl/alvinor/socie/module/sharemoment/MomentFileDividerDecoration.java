/*
 * Sets horizontal offsets for the file items of a moment's horizontal list.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Horizontal list of a moment's files: a gap between the files and the usual margin at both ends.
 */
public class MomentFileDividerDecoration extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int gap;

    public MomentFileDividerDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.spacing);
        gap = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean isFirst = position == 0;
        boolean isLast = position == state.getItemCount() - 1;

        // The first item gets the margin on its left, the last item gets it on its right, and
        // every other right side gets the gap. With a 16 px margin and an 8 px gap, three files
        // get left offsets 16, 0, 0 and right offsets 8, 8, 16. A single file gets the margin on
        // both sides.
        outRect.set(isFirst ? margin : 0, 0, isLast ? margin : gap, 0);
    }
}
