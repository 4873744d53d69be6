/*
 * Shows one occurrence of a repeated event as a date-and-time line plus a presence button, and
 * reports taps and presence changes to listeners set from outside. The event arrives through
 * updateContent(SelectedEvent), and the group arrives separately, either directly or by observing
 * LiveData, in any order. The presence button only appears once both are present, the event has a
 * begin date and its registration has opened; until then it stays invisible but keeps its space.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.module.events.interfaces.OnEventChange;
import nl.alvinor.socie.module.events.interfaces.OnSelectedEventClick;
import nl.alvinor.socie.module.events.models.SelectedEvent;

import org.joda.time.DateTime;

public class RepeatedEventRowWidget extends FrameLayout {

    private OnSelectedEventClick selectedEventClick;
    private TextView dateText;
    private SelectedEvent selectedEvent;
    private ButtonPresence buttonPresence;
    private OnEventChange onEventChange;
    private Group group;
    /**
     * Both click paths are wired here, so listeners set later are picked up without rewiring.
     */
    public RepeatedEventRowWidget(Context context) {
        super(context);

        inflate(context, R.layout.repeated_event_row_widget, this);

        dateText = findViewById(R.id.date_text_view);
        buttonPresence = findViewById(R.id.buttonPresence);
        setOnClickListener(this::onClick);
        buttonPresence.setOnPresenceChangedListener(this::onPresenceChange);
    }

    private void setDateText(Event event) {
        // Reset to secondary first, so a row that showed a future event doesn't keep the primary
        // color; rows with no begin date keep their old text in this color.
        dateText.setTextColor(getContext().getResources().getColor(R.color.txtSecondary));

        if (event == null || event.getBeginDate() == null || event.getBeginDateTime() == null) {
            return;
        } else {
            // Same-day events read as date, begin time and end time, for example "<date> 10:00 -
            // 12:00".
            setDateText(getDate(event), getTime(event));
        }

        // Multi-day events replace that text with both dates, for example "<begin date> 10:00 -
        // <end date> 12:00", but only when an end DateTime exists.
        if (!DateHelper.onSameDay(event.getBeginDate(), event.getEndDate())) {
            if (event.getEndDateTime() != null) {
                String date = getDate(event);
                String beginTime = getBeginTime(event);
                String endDate = getDate(event.getEndDateTime());
                String endTime = getEndTime(event);

                dateText.setText(String.format("%s %s - %s %s", date, beginTime, endDate, endTime));
            }
        }

        // Only events that have not begun yet get the primary color.
        if (new Date().before(event.getBeginDate())) {
            dateText.setTextColor(getContext().getResources().getColor(R.color.txtPrimary));
        }
    }

    private void setDateText(String date, String time) {
        dateText.setText(String.format("%s %s", date, time));
    }

    private void setButtonPresence(Event event, Group group) {
        // INVISIBLE rather than GONE keeps the row's layout the same while the button is hidden.
        buttonPresence.setVisibility(INVISIBLE);
        if (event != null && group != null && event.getBeginDate() != null) {
            if (showRegistration(event)) {
                // Passes the event, the group and the membership taken from the DataController
                // singleton.
                buttonPresence.updateContents(event, group, DataController.getInstance().getMeMembership().appendedMembership);
                buttonPresence.setVisibility(VISIBLE);
            }
        }
    }

    private String getDate(Event event) {
        DateTime beginDate = event.getBeginDateTime();
        return getDate(beginDate);
    }

    private String getDate(DateTime beginDate) {
        return StringHelper.capitalize(DateHelper.getShortDayAndDate(beginDate));
    }

    private String getTime(Event event) {
        String beginTime = DateHelper.getTimeOfDate(event.getBeginDate());
        String endTime = DateHelper.getTimeOfDate(event.getEndDate());
        return String.format("%s - %s", beginTime, endTime);
    }

    private String getBeginTime(Event event) {
        return DateHelper.getTimeOfDate(event.getBeginDate());
    }

    private String getEndTime(Event event) {
        return DateHelper.getTimeOfDate(event.getEndDate());
    }

    private void onClick(View view) {
        // Hands over the whole SelectedEvent last passed to updateContent, not just its event.
        selectedEventClick.click(selectedEvent);
    }

    private void onPresenceChange() {
        // Skipped when no listener is set; otherwise passes the current event together with the
        // last group received.
        if (onEventChange != null)
        {
            onEventChange.change(selectedEvent.getEvent(), group);
        }
    }

    /**
     * This sets the date text and, once the group has arrived, the presence button.
     */
    public void updateContent(SelectedEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
        Event event = selectedEvent.getEvent();
        setDateText(event);
        setButtonPresence(event, group);
    }

    public void updateContent(Group group) {
        // Stored even when no event is set yet, so a later updateContent(SelectedEvent) can still
        // show the button.
        this.group = group;

        if (selectedEvent != null) {
            Event event = selectedEvent.getEvent();
            if (event != null) {
                setButtonPresence(event, group);
            }
        }
    }

    public void updateContent(LifecycleOwner owner, MutableLiveData<Group> group) {
        // Each group emitted while the owner is active is routed to updateContent(Group), and
        // LiveData removes the observer when the owner is destroyed.
        group.observe(owner, this::updateContent);
    }

    public void setSelectedEventClick(OnSelectedEventClick selectedEventClick) {
        this.selectedEventClick = selectedEventClick;
    }

    public void setOnEventChange(OnEventChange onEventChange) {
        this.onEventChange = onEventChange;
    }
    private boolean showRegistration(Event event) {
        Object startTimeObj = event.getRegistration().getBeginDate();
        // Without a registration begin date, registration counts as open since epoch
        Object startTime = startTimeObj == null ? Long.valueOf(0L) : startTimeObj;
        // The button shows only once the registration's begin instant lies strictly before the
        // current time.
        return new DateTime(startTime).isBefore(DateTime.now());
    }
}
