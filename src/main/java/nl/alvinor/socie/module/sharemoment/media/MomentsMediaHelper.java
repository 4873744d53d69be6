package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.view.View;

import org.joda.time.LocalDate;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.module.members.WidgetTextHeader;

/**
 * Section headers of the media and documents shared in moments: newest first, grouped as "Today",
 * "Yesterday", then per month ("June", or "June 2023" in earlier years).
 */
final class MomentsMediaHelper {

    private MomentsMediaHelper() {
        // not initializable
    }

    static String getDateText(Context context, LocalDate date) {
        // Compared with today's date in the device's default time zone, taken anew on every call.
        LocalDate today = LocalDate.now();
        if (date.isEqual(today)) {
            return context.getString(R.string.common_today);
        } else if (date.isEqual(today.minusDays(1))) {
            return context.getString(R.string.common_yesterday);
        }
        // Dates in the current year show only the month. Any other year, earlier or later, adds
        // the year.
        String pattern = date.getYear() == today.getYear() ? "MMMM" : "MMMM yyyy";
        // The month name follows the default locale. The first letter is capitalized because some
        // locales write month names in lowercase.
        return StringHelper.capitalize(date.toString(pattern, Locale.getDefault()));
    }

    /**
     * Shows the text of the section the top item belongs to in the sticky header; without a
     * section the header is hidden.
     */
    static void updateStickyHeaderText(Context context, View header, String text) {
        if (header instanceof WidgetTextHeader) {
            ((WidgetTextHeader) header).setText(text);
        }
        // INVISIBLE rather than GONE keeps the header's space in the layout when there is no
        // section.
        header.setVisibility(text != null ? View.VISIBLE : View.INVISIBLE);
    }
}
