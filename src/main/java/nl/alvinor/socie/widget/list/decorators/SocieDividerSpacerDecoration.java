/*
 * Extends the divider decoration and overrides only the drawable hook, which returns false for
 * every position; spacing keeps the parent's behavior.
 */
package nl.alvinor.socie.widget.list.decorators;

import android.content.Context;

import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SocieDividerSpacerDecoration extends SocieDividerDecoration {

    public SocieDividerSpacerDecoration(Context context, int size) {
        super(context, size);
    }

    @Override
    protected boolean isDrawableVisible(int position, int viewType) {
        return false;
    }
}
