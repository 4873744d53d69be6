/*
 * Renders one month as a tappable grid for the month picker bottom sheet and colors each day with
 * the calendars of events that touch it. The month arrives in the arguments and is normalised to
 * the first day at midnight. The view is built as a header row of weekday initials, followed by
 * week rows that each start with an ISO week number. Days outside the month become blank cells,
 * while in-month days become day widgets kept in date order in dayWidgets. Each resume starts an
 * event request for the month on a background thread, and the result is turned into per-day color
 * sets that are pushed to those widgets on the UI thread.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class FragmentMonth extends Fragment {

    /**
     * First day of the shown month at start of day; every month comparison in this class relies on
     * that normalisation.
     */
    private DateTime month;
    /**
     * Row 0 holds the weekday initials and column 0 holds the week numbers; its row and column
     * counts decide how many cells are built.
     */
    private GridLayout gridMonthDays;
    private String moduleId;
    /**
     * Must be set before onViewCreated runs. Without it no week rows are built, dayWidgets stays
     * empty, loaded colors have nowhere to go, and addDayOfWeek falls back to a week start that
     * ignores the module.
     */
    private BottomSheetMonthPicker bottomSheet;
    /**
     * Holds one widget per in-month day in date order, so index 0 is the 1st of the month;
     * onEventsLoaded and getDayWidget rely on that.
     */
    private final List<WidgetMonthPickerDay> dayWidgets = new ArrayList<>();
    /**
     * Read only while onViewCreated builds the week rows, so it must be set before then to take
     * effect.
     */
    private boolean highlightSelectedDays = true;

    /**
     * The month is passed as epoch milliseconds and may point anywhere inside the month, because
     * readBundle moves it to the 1st.
     */
    public static FragmentMonth newInstance(String moduleId, long month) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putLong("month", month);
        FragmentMonth fragment = new FragmentMonth();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_month, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readBundle(getArguments());

        gridMonthDays = view.findViewById(R.id.grid_month_days);

        addDayOfWeek();
        addWeeksAndDays();
    }

    private void readBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
            // Example: a value on 17 March at 15:30 becomes 1 March at 00:00 in the default time
            // zone.
            month = new DateTime(bundle.getLong("month")).withDayOfMonth(1).withTimeAtStartOfDay();
        }
    }

    public void setBottomSheet(BottomSheetMonthPicker bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    private TextView getGridTextView() {
        TextView tv = new TextView(getContext(), null, R.style.Redesign2020_TextViewStyle);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(getGridLayoutParams());
        return tv;
    }

    /**
     * Zero size with weight 1 on both axes gives every cell an equal share of the grid's width and
     * height. A fresh instance is made for each view because one layout params object can't be
     * shared between children.
     */
    private GridLayout.LayoutParams getGridLayoutParams() {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        lp.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        lp.width = 0;
        lp.height = 0;
        return lp;
    }

    //add days of the week to grid
    private void addDayOfWeek() {
        // With a bottom sheet the week start follows the module's setting; otherwise DateHelper's
        // default for the month is used.
        DateTime firstDayOfWeek;

        if (bottomSheet != null) {
            firstDayOfWeek = DateHelper.getFirstDayOfWeek(bottomSheet.getModuleId(), month);
        } else {
            firstDayOfWeek = DateHelper.getFirstDayOfWeek(month);
        }

        for (int column = 0; column < gridMonthDays.getColumnCount(); column++) {
            TextView tv = getGridTextView();
            tv.setTextColor(getResources().getColor(R.color.txtSecondary));
            tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            gridMonthDays.addView(tv);

            // Column 0 sits above the week numbers, so it gets a marker instead of a weekday.
            if (column == 0) {
                tv.setText("#");
            } else {
                // Column n shows the weekday n-1 days after the week start, so with a Monday
                // start, column 2 shows Tuesday.
                String dayOfWeek = firstDayOfWeek.plusDays(column - 1).toString("E"); //Tuesday
                tv.setText(dayOfWeek.substring(0, 1).toUpperCase()); //T
            }
        }
    }

    //add week numbers and days to grid
    private void addWeeksAndDays() {
        // Cleared first so the list never keeps widgets from an earlier pass; the early return
        // below then leaves it empty.
        dayWidgets.clear();
        if (bottomSheet == null) {
            return;
        }
        Context context = getContext();
        String moduleId = bottomSheet.getModuleId();
        // Both reference weeks are reduced to their first day, so each row can be tested against
        // them with a half-open seven-day range.
        DateTime todayMonday = DateHelper.getFirstDayOfWeek(moduleId, DateTime.now().withTimeAtStartOfDay());
        DateTime selectedMonday = DateHelper.getFirstDayOfWeek(moduleId, bottomSheet.getSelectedWeek());
        // Starts at the week start on or before the 1st, so the first row can begin with days of
        // the previous month.
        DateTime currentDay = DateHelper.getFirstDayOfWeek(moduleId, month); //first day of week in month view

        // One row is taken by the weekday header and the rest are weeks.
        int weekRows = gridMonthDays.getRowCount() - 1;
        for (int row = 0; row < weekRows; row++) { //every week

            // Tested once per row, while currentDay is still the row's first day.
            boolean hasCurrentDay = (todayMonday.getMillis() <= currentDay.getMillis() && currentDay.getMillis() < todayMonday.plusDays(7).getMillis());

            boolean hasSelectedDay = false;
            if (selectedMonday.getMillis() <= currentDay.getMillis() && currentDay.getMillis() < selectedMonday.plusDays(7).getMillis()) {
                hasSelectedDay = true;
            }

            for (int column = 0; column < gridMonthDays.getColumnCount(); column++) { //every day of that week

                View currentView;

                // Once currentDay has moved into the next month, this value lies after month. The
                // week-number cell then falls to the blank branch too, and the whole row stays
                // empty.
                long firstOfMonth = currentDay.withDayOfMonth(1).withTimeAtStartOfDay().getMillis();

                if (column == 0 && firstOfMonth <= month.getMillis()) {
                    //week number
                    DateTime weekNumberDay = month.plusWeeks(row);

                    if (DateHelper.getFirstDayOfWeek(moduleId) == DateTimeConstants.SUNDAY) {
                        // +1 day for current iso week, since we count sundays to belong to the week before
                        // but it should actually be the next week
                        weekNumberDay = weekNumberDay.plusDays(1);
                    }

                    TextView tv = getGridTextView();
                    currentView = tv;
                    tv.setTextColor(getResources().getColor(R.color.monthPickerWeekNumber));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                    // Row r shows the ISO week of the 1st plus r weeks, shifted a day for a Sunday
                    // start, rather than the week of the row's own first day.
                    tv.setText(String.valueOf(weekNumberDay.getWeekOfWeekyear()));

                    if (hasSelectedDay) {
                        //selected week
                        tv.setTextColor(getResources().getColor(R.color.txtPrimary));
                        tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    }
                    // Applied after the selected-week styling, so today's week keeps the red color
                    // when it is also selected.
                    if (hasCurrentDay) {
                        //week of today
                        tv.setTextColor(getResources().getColor(R.color.txtRed));
                    }

                } else {
                    // Only days inside the shown month become tappable widgets. Leading and
                    // trailing days of neighbouring months are plain empty views that still take a
                    // cell.
                    if (currentDay.getYear() == month.getYear() && currentDay.getMonthOfYear() == month.getMonthOfYear()) {
                        WidgetMonthPickerDay monthPickerDay = new WidgetMonthPickerDay(context);
                        currentView = monthPickerDay;
                        dayWidgets.add(monthPickerDay);
                        if (hasSelectedDay && highlightSelectedDays) {
                            monthPickerDay.setSelected(true);
                        }

                        monthPickerDay.setDay(currentDay);
                        // Captured as a separate final copy because currentDay keeps advancing
                        // after this listener is created inside the loop.
                        DateTime finalCurrentDay = currentDay;
                        monthPickerDay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picks the day on the sheet first and only then closes it.
                                if (bottomSheet != null) {
                                    bottomSheet.pickDay(finalCurrentDay);
                                    bottomSheet.dismiss();
                                }
                            }
                        });

                    } else {
                        currentView = new View(context);
                    }

                    // Advanced for every cell in this branch, blank or not, so each column stays
                    // aligned with its date.
                    currentDay = currentDay.plusDays(1);
                }

                // Layout params are set here for every cell, including the week-number text view.
                currentView.setLayoutParams(getGridLayoutParams());
                gridMonthDays.addView(currentView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Events are reloaded on every resume, so the colors follow changes made while the
        // fragment was paused.
        loadEvents();
    }

    protected void loadEvents() {
        // The loader is created and started off the main thread. Its success callback calls
        // onEventsLoaded, which posts its view updates back to the UI thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyFeedLoader.VolleyFeedListener<Event[]> feedListener = new VolleyFeedLoader.VolleyFeedListener<Event[]>() {
                    @Override
                    public void onResponse(Event[] newContent) {
                        onEventsLoaded(newContent);
                    }

                    @Override
                    public void onRequestFailed(int errorType, ErrorMessage errorMessage) {
                        ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                    }
                };
                VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
                // Requests the range from the 1st of this month to the 1st of the next.
                loader.getEvents(moduleId, month, month.plusMonths(1), false);
            }
        }).start();
    }

    private void onEventsLoaded(Event[] events) {
        // For example, this is 28 or 29 for February and 31 for March.
        int daysInMonth = month.dayOfMonth().getMaximumValue();

        // First initialize each day with a list of unique colors
        List<DateTime> days = new ArrayList<>();
        // Uses a set per day, so several events from the same calendar add that color only once.
        final List<Set<Integer>> daysWithColors = new ArrayList<>();
        for (int day = 0; day < daysInMonth; ++day)
        {
            days.add(month.withDayOfMonth(day + 1).withTimeAtStartOfDay());
            daysWithColors.add(new HashSet<>());
        }

        // Add the corresponding event colors to each day
        for (Event currEvent : events)
        {
            int color = EventHelper.getCalendarColor(getContext(), currEvent);
            DateTime beginDate = new DateTime(currEvent.getBeginDate());
            if (currEvent.getEndDate() == null && (beginDate.getYear() == month.getYear() && beginDate.getMonthOfYear() == month.getMonthOfYear()))
            {
                // An event without end date in this month only colors its begin day
                daysWithColors.get(beginDate.getDayOfMonth() - 1).add(color);
            }
            else
            {
                // Otherwise add the color to each day that is in the event range
                DateTime endDate = new DateTime(currEvent.getEndDate());
                for (int day = 0; day < daysInMonth; ++day)
                {
                    // Each day of the month is tested against the event range, so a multi-day
                    // event colors every day it covers within this month.
                    if (EventHelper.isVisibleOnDate(beginDate, endDate, days.get(day)))
                    {
                        daysWithColors.get(day).add(color);
                    }
                }
            }
        }

        // Widgets may only be touched on the UI thread; if the fragment is no longer attached to
        // an activity, the computed colors are not applied.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int day = 0; day < daysInMonth; ++day) {
                        if (day < dayWidgets.size()
                                || day < daysWithColors.size()) {
                            if (day < dayWidgets.size() && day < daysWithColors.size()) {
                                // Day index i maps to the widget for day i+1 of the month because
                                // dayWidgets holds only in-month days, in order.
                                dayWidgets.get(day).setColors(daysWithColors.get(day));
                            }
                        }
                    }
                }
            });
        }
        if (bottomSheet != null) {
            // Runs right after posting the color update, not inside the posted runnable.
            bottomSheet.reselectSelectedTab();
        }
    }

    protected DateTime getMonth() {
        return month;
    }

    /**
     * The index is the day of month minus one; for example, getDayWidget(0) returns the widget for
     * the 1st.
     */
    protected WidgetMonthPickerDay getDayWidget(int day) {
        return dayWidgets.get(day);
    }

    public void setHighlightSelectedDays(boolean highlightSelectedDays) {
        this.highlightSelectedDays = highlightSelectedDays;
    }
}
