/*
 * Row widget that tells the user they are not checked in, with a warning icon, and offers a
 * check-in action on its right-hand text.
 */
package nl.alvinor.socie.module.pwa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

public class PwaInCheckRowWidget extends WidgetGenericRow {

    /**
     * When the row is built from code this way, none of the icon, text, colour or padding defaults
     * below are applied.
     */
    public PwaInCheckRowWidget(Context context) {
        super(context);
    }

    /**
     * The XML-inflation constructor applies the warning icon and colour, the message, the blue
     * check-in label and equal spacing padding on all four sides.
     */
    public PwaInCheckRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Standard settings
        setIcon(getResources().getString(R.string.fa_warning));
        setIconColor(getResources().getColor(R.color.btnPrimaryYellow));
        setText(getResources().getString(R.string.allunited_courts_reservations_not_checked_in));
        setTextRight(getResources().getString(R.string.common_check_in));
        setTextRightColor(getResources().getColor(R.color.btnPrimaryBlue));
        setPadding(getResources().getDimensionPixelSize(R.dimen.spacing), getResources().getDimensionPixelSize(R.dimen.spacing), getResources().getDimensionPixelSize(R.dimen.spacing), getResources().getDimensionPixelSize(R.dimen.spacing));
    }

    /**
     * Only the right-hand text gets this listener, not the whole row.
     */
    public void setOnCheckInClickListener(View.OnClickListener listener) {
        setRightTextClickListener(listener);
    }
}
