/*
 * Restyles a date tile as a flat "show all" card, with a blue-tinted background, no elevation and
 * the shared show-all title in the same blue.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.card.DateTileWidget;

public class ShowAllEventsTileWidget extends DateTileWidget {
    public ShowAllEventsTileWidget(Context context) {
        super(context);

        setCardBackground(R.color.btnPrimaryBlue, 31);
        setCardElevation(0);
        setTitleText(R.string.common_show_all);
        setTitleTextColor(R.color.btnPrimaryBlue);
    }
}
