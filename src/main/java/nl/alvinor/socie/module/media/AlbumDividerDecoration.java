/*
 * Gives every tile after the header a margin of halfGap on each side, so two neighbouring tiles
 * are separated by twice halfGap while the header keeps no offset.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.helper.ContextHelper;

/**
 * Thin gap around the photo tiles of an album; the album header at position 0 gets none.
 */
public class AlbumDividerDecoration extends RecyclerView.ItemDecoration {

    // dp
    private static final float GAP_DP = 1f;

    private final int halfGap;

    public AlbumDividerDecoration(Context context) {
        halfGap = Math.round(ContextHelper.getDimension(context, GAP_DP));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1, a view being removed) both get zero offsets.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(halfGap, halfGap, halfGap, halfGap);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
