/*
 * Shows one shift category as a select button: the category picks the label, and any colour handed
 * to the button is replaced by a fixed text colour chosen only by whether the given colour is
 * dark.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.widget.button.select.SelectButtonWidget;

public class ButtonSelectCategory extends SelectButtonWidget {

    public ButtonSelectCategory(Context context) {
        super(context);
    }

    public ButtonSelectCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setColor(int color) {
        // The incoming colour is never applied itself: a dark one yields white and anything else
        // the primary text colour, so the label keeps contrast with it.
        if(ColorHelper.isDarkColor(color)) {
            super.setColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            super.setColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));
        }
    }

    /**
     * ALL, MY and OPEN each set their own label string, and the show flag is passed on unchanged;
     * any other value leaves the text as it was.
     */
    public void updateContents(ShiftsCategory category, boolean show) {
        switch (category) {
            case ALL: {
                setText(R.string.allunited_shifts_all, show);
                break;
            }
            case MY: {
                setText(R.string.allunited_shifts_my, show);
                break;
            }
            case OPEN: {
                setText(R.string.allunited_shifts_open, show);
                break;
            }
        }
    }
}
