/*
 * Decides which list rows get a divider. The base decoration asks isDrawableVisible for each row,
 * and this subclass shows one only for rows of view type 2 that are not at position 1.
 */
package nl.alvinor.socie.module.donations.decoration;

import android.content.Context;

import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SocieListItemDecoration extends SocieDividerDecoration {

    public SocieListItemDecoration(Context context, int dividerOrientation) {
        super(context, dividerOrientation);
    }

    @Override
    protected boolean isDrawableVisible(int position, int viewType) {

        if(position == 1) return false;

        switch (viewType) {
            case 2:
                return true;
            default:
                return false;
        }
    }
}
