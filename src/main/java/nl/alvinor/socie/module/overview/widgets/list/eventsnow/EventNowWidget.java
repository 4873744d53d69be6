/*
 * Shows one event that is under way as a tappable card, with a "now" title built from the event
 * name and an optional "until" line for its end. setEvent stores the event and redraws both text
 * views at once. The click listener reads that same stored event at tap time, so the card always
 * opens whichever event was set last. The event is passed to the event screen serialized under the
 * "event" key.
 */
package nl.alvinor.socie.module.overview.widgets.list.eventsnow;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.events.Event;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class EventNowWidget extends FrameLayout {

    private final TextView untilEndDateTextView;

    /**
     * Last event given to setEvent; read both when rendering and when the card is tapped.
     */
    private Event event;
    private final TextView nowNameTextView;

    public EventNowWidget(Context context) {
        this(context, null);
    }

    public EventNowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come before the findViewById calls below, since both text views live in
        // the inflated layout.
        inflate(context, R.layout.event_now_widget, this);

        nowNameTextView = findViewById(R.id.now_name_text_view);
        untilEndDateTextView = findViewById(R.id.until_end_date_text_view);
        setOnClickListener(new OnEventClickListener());
    }

    public void setEvent(Event event) {
        this.event = event;
        updateName();
        updateEndDateTime();
    }

    private void updateName() {
        String name = event.getName();
        String nowName = getContext().getString(R.string.events_now, name);
        nowNameTextView.setText(nowName);
    }

    /**
     * Picks one of four formats by comparing the end's calendar day with today. The same day gives
     * "today HH:mm" and the next day gives "tomorrow HH:mm". Any day before today plus 30 gives
     * weekday, day, month and time, and later days give day, month and year with no time. For
     * example, with today on the 1st, an end on the 10th at 18:30 takes the third form. That third
     * test checks only the upper bound, so an end day already past also takes the weekday form.
     */
    private void updateEndDateTime() {
        if (event.getEndDate() != null) {
            final DateTime endDateTime = new DateTime(event.getEndDate());
            LocalDate today = LocalDate.now();

            StringBuilder dateString = new StringBuilder(getContext().getString(R.string.common_until));
            if (endDateTime.toLocalDate().equals(today)) {
                dateString.append(" ").append(getContext().getString(R.string.common_today))
                        .append(" ").append(endDateTime.toString("HH:mm"));
            } else if (endDateTime.toLocalDate().equals(today.plusDays(1))) {
                dateString.append(" ").append(getContext().getString(R.string.common_tomorrow))
                        .append(" ").append(endDateTime.toString("HH:mm"));
            } else if (endDateTime.toLocalDate().isBefore(today.plusDays(30))) {
                dateString.append(" ").append(endDateTime.toString("EEEE d MMMM"))
                        .append(" ").append(endDateTime.toString("HH:mm"));
            } else {
                dateString.append(" ").append(endDateTime.toString("d MMMM yyyy"));
            }
            untilEndDateTextView.setVisibility(VISIBLE);
            untilEndDateTextView.setText(dateString);
        } else {
            // Without an end date the line is set to GONE, so it takes no space in the card.
            untilEndDateTextView.setVisibility(GONE);
        }
    }

    private class OnEventClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putSerializable("event", event);
            NavigationHelper.navigate(getContext(), R.id.event_fragment, args);
        }
    }
}
