package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;

import org.joda.time.DateTime;

/**
 * One week page of the calendar: a header for each of the seven days, each followed by the events
 * that take place on that day, so an event of several days shows under each of them.
 */
public class FragmentEventsWeek extends Fragment {

    private String moduleId;
    private DateTime firstDayOfWeek;
    private DateTime queuedScrollDate;

    private WidgetEventsList widgetEventsList;

    public FragmentEventsWeek() {
        super(R.layout.fragment_events_week);
    }

    public static FragmentEventsWeek newInstance(String moduleId, long firstDayOfWeekMillis) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putLong("first_day_of_week", firstDayOfWeekMillis);

        FragmentEventsWeek fragment = new FragmentEventsWeek();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");
        // The millis become a DateTime in the default time zone, so the day boundaries follow that
        // zone.
        firstDayOfWeek = new DateTime(requireArguments().getLong("first_day_of_week"));

        widgetEventsList = view.findViewById(R.id.widget_events_list);
        widgetEventsList.setModuleId(moduleId);
        widgetEventsList.setOnRefreshListener(this::loadEvents);
        widgetEventsList.enableStickyHeader();
        widgetEventsList.setAnimationLoading(true);

        // Events added, changed or answered in a sheet or another screen show when the window
        // regains focus.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadEvents);

        loadEvents();
    }

    private void loadEvents() {
        VolleyFeedLoader.VolleyFeedListener<Event[]> listener = new VolleyFeedLoader.VolleyFeedListener<Event[]>() {
            @Override
            public void onResponse(Event[] events) {
                // A response can arrive after the view is destroyed; it is then dropped.
                if (getView() != null) {
                    onEventsLoaded(events);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // Without a context there is no toast to show and no need to stop the animation.
                if (getContext() != null) {
                    widgetEventsList.setAnimationLoading(false);
                    ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                }
            }
        };

        // The range runs from the first day of the week to the same moment one week later.
        new VolleyFeedLoader(listener, getContext()).getEvents(moduleId, firstDayOfWeek, firstDayOfWeek.plusWeeks(1), false);
    }

    private void onEventsLoaded(Event[] events) {
        List<DateTime> displayDates = new ArrayList<>();
        List<Event> displayEvents = new ArrayList<>();

        // All seven day headers are added even when a day has no events.
        for (int day = 0; day < 7; day++) {
            DateTime date = firstDayOfWeek.plusDays(day);

            // A null event next to a date is the header row of that day.
            displayDates.add(date);
            displayEvents.add(null);

            // Every event is checked against every day, so an event spanning three days gives
            // three rows.
            for (Event event : events) {
                DateTime begin = event.getBeginDateTime();
                // An event without an end counts as lasting only its begin. An event without a
                // begin is never shown.
                DateTime end = event.getEndDateTime() != null ? event.getEndDateTime() : begin;
                if (begin != null && EventHelper.isVisibleOnDate(begin, end, date)) {
                    displayDates.add(date);
                    displayEvents.add(event);
                }
            }
        }

        widgetEventsList.updateContents(displayDates, displayEvents);
        // A scroll date asked for before the events arrived is applied now.
        scrollToDate();
    }

    /**
     * Scrolls to the day once the events are shown; a date asked for earlier waits for them.
     */
    public void scrollToDate(DateTime date) {
        // The new date replaces any date still waiting.
        this.queuedScrollDate = date;
        scrollToDate();
    }

    private void scrollToDate() {
        // The date is cleared only once the list has actually scrolled. A failed attempt is
        // retried after the next load, and a later reload won't jump back.
        if (queuedScrollDate != null && widgetEventsList != null && widgetEventsList.scrollToDate(queuedScrollDate)) {
            queuedScrollDate = null;
        }
    }
}
