/*
 * Extends the divider decoration so the drawable hook returns false for every item and the spacing
 * hook returns true only for items of view type 1.
 */
package nl.alvinor.socie.widget.list.decorators;

import android.content.Context;

import nl.alvinor.socie.widget.SocieDividerDecoration;

public class DividedListHeaderSpacingDecoration extends SocieDividerDecoration {

    public DividedListHeaderSpacingDecoration(Context context, int size) {
        super(context, size);
    }

    @Override
    protected boolean isDrawableVisible(int position, int viewType) {
        return false;
    }

    @Override
    protected boolean isSpacingVisible(int position, int viewType) {
        // View type 1 is the only type that answers true.
        return viewType == 1;
    }
}
