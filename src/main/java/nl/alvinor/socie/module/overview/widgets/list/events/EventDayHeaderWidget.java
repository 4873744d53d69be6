package nl.alvinor.socie.module.overview.widgets.list.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import nl.alvinor.socie.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 *
 * Header item for the events in the events overview. This
 * header contains the name of the day and is shown above the group
 * of event items which are on the same day.
 *
 */
public class EventDayHeaderWidget extends FrameLayout {

    private final TextView textView;

    /**
     * Delegates with null attributes so code-created headers inflate the same layout.
     */
    public EventDayHeaderWidget(Context context) {
        this(context, null);
    }

    public EventDayHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.event_day_header_widget, this);

        textView = findViewById(R.id.text_view);

    }

    /**
     * Sets the actual date / day
     * @param date ie today or tomorrow
     */
    public void setDate(LocalDate date) {
        // The color is reset to primary on every call, because a recycled header may still carry
        // the red used for today.
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));

        String day;
        LocalDate today = DateTime.now().toLocalDate();
        if (date.equals(today)) { // if date === today
            day = getContext().getString(R.string.common_today);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtRed));
        } else if (date.equals(today.plusDays(1))) {
            day = getContext().getString(R.string.common_tomorrow);
        } else {
            // Only days after tomorrow reach this branch; past dates are filtered out by the
            // adapter before a header is made.
            day = date.toString("EEEE d MMMM");
        }

        // Capitalizes only the first character, e.g. "maandag 3 juni" becomes "Maandag 3 juni"; an
        // empty string would throw here.
        day = day.substring(0, 1).toUpperCase(Locale.getDefault()) + day.substring(1);
        textView.setText(day);
    }

}
