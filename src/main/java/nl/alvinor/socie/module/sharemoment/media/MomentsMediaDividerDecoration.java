/*
 * Gives every media tile the same inset on all four sides and gives date headers none.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin gap around the media tiles of the grid; the date headers get none.
 */
public class MomentsMediaDividerDecoration extends RecyclerView.ItemDecoration {

    // dp
    private static final float GAP_DP = 1f;

    private final int halfGap;

    public MomentsMediaDividerDecoration(Context context) {
        // One dp converted to pixels and rounded, so a density of 2.75 gives 3 px. Each tile gets
        // this on every side, so two neighbouring tiles end up twice that far apart.
        halfGap = Math.round(context.getResources().getDisplayMetrics().density * GAP_DP);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        // Views with no adapter position, or a list with no adapter, get no offset, the same as
        // date headers.
        if (position == RecyclerView.NO_POSITION || adapter == null || adapter.getItemViewType(position) == MomentsMediaAdapter.DATE_VIEW_TYPE) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(halfGap, halfGap, halfGap, halfGap);
        }
    }
}
