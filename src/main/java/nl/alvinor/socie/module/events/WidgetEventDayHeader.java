/*
 * A day header for the events list: it shows the day text, optional shift information and a "no
 * events" label. The day text is red when the date is today, secondary when the day has no events
 * and primary otherwise, and setDate and setNoEvents both recompute this color. setDate must be
 * called before setNoEvents, because updateTextColor reads the stored date.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.util.Util;

import org.joda.time.DateTime;

public class WidgetEventDayHeader extends FrameLayout {

    private final View rootViewGroup;

    private TextView textDay;
    private TextView textGeneralInfo;
    private TextView textNoEvents;

    private boolean noEventsThisDay;

    private DateTime date;

    public WidgetEventDayHeader(Context context) {
        this(context, null);
    }

    public WidgetEventDayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event_day_header, this);

        rootViewGroup = findViewById(R.id.root_view_group);

        textDay = findViewById(R.id.text_day);
        textGeneralInfo = findViewById(R.id.text_general_information);
        textNoEvents = findViewById(R.id.text_no_events);
        // The text is chosen once by Util.getEventString from two string resources.
        textNoEvents.setText(Util.getEventString(getContext(), R.string.events_no_events, R.string.events_no_events_scipio));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding this view also hides the inflated root, so both stay in step.
        rootViewGroup.setVisibility(visibility);
    }

    public void setShift(AllUnitedShift shift) {
        // Hidden first so a shift without information does not keep the text of an earlier shift.
        textGeneralInfo.setVisibility(GONE);
        if (shift.getGeneralInfo() != null && !TextUtils.isEmpty(shift.getGeneralInfo())) {
            textGeneralInfo.setText(shift.getGeneralInfo());
            textGeneralInfo.setVisibility(VISIBLE);
        }
    }

    public void setDate(DateTime date) {
        this.date = date;
        String todayDateString = DateHelper.getDayDateMonth(date.toDate());
        textDay.setText(todayDateString);
        updateTextColor();
    }

    public void setNoEvents(boolean noEvents) {
        this.noEventsThisDay = noEvents;
        textNoEvents.setVisibility(noEvents ? VISIBLE : GONE);
        updateTextColor();
    }

    private void updateTextColor() {
        // Today takes precedence over the no-events color, so an empty today stays red.
        if (date.withTimeAtStartOfDay().isEqual(DateTime.now().withTimeAtStartOfDay())) {
            textDay.setTextColor(getResources().getColor(R.color.txtRed));
        } else if (noEventsThisDay) {
            textDay.setTextColor(getResources().getColor(R.color.txtSecondary));
        } else {
            textDay.setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }
}
