/*
 * Fragment that shows a calendar module's events as a pager of weeks, with tabs titled by week
 * number. Pager position 52 is the current week and position p lies p minus 52 weeks from now, so
 * every conversion between dates and positions goes through WEEKS_START_POSITION. The module id
 * from the arguments must be read before the toolbar and pager are built, because both use it. The
 * month picker and the event-created callback both lead to setSelectedDate, which moves the pager
 * and asks the shown week page to scroll to the date.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.module.events.adapters.AdapterEvents;
import nl.alvinor.socie.module.events.interfaces.CreateEditEventCallback;
import nl.alvinor.socie.module.events.sheets.BottomSheetCreateEditEvent;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

/**
 * A fragment containing the weeks view pager
 */
public class FragmentEvents extends Fragment implements CreateEditEventCallback {

    /**
     * Pager index of the current week; for example position 50 is two weeks ago and position 55 is
     * three weeks ahead.
     */
    public static final int WEEKS_START_POSITION = 52;
    public static final int WEEKS_COUNT = 104; // Last 52 weeks & next 52 weeks (2 years)

    // - Calendar module id - //
    private String moduleId;

    // - Event weeks paging - //
    private AdapterEvents adapterEventsWeeks;

    // - UI components - //
    private TabLayout tabWeeks;
    private ViewPager2 pagerWeeks;
    private BottomSheetMonthPicker bottomSheetMonthPicker;

    public FragmentEvents() {
        super(R.layout.fragment_events);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the toolbar and pager setup; without a bundle moduleId stays null.
        readBundle(getArguments());

        // - Referencing UI elements - //
        tabWeeks = view.findViewById(R.id.tab_weeks);
        pagerWeeks = view.findViewById(R.id.pager_weeks);

        // - Init toolbar and paging - //
        initToolbar();
        setupWeeksPager();
        bottomSheetMonthPicker = new BottomSheetMonthPicker(getContext(), moduleId);
        UtilAnalytics.logScreen(getContext(), "CALENDAR", null, null);
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        MenuItem createEventItem = toolbar.getMenu().findItem(R.id.action_create_event);
        createEventItem.setTitle(Util.getEventString(getContext(), R.string.events_create_event, R.string.events_create_event_scipio));
        createEventItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        // The create sheet gets this fragment as its callback, so a newly added event makes the
        // pager jump to its date through didAddEvent.
        createEventItem.setOnMenuItemClickListener(item -> {
            BottomSheetCreateEditEvent bottomSheet = BottomSheetCreateEditEvent.newInstance(moduleId, null, null);
            bottomSheet.setCallback(FragmentEvents.this);
            bottomSheet.show(getChildFragmentManager(), "CREATE_EDIT_EVENT");
            return true;
        });
        Module module = DataController.getInstance().getModule(moduleId);
        // Reads preferences only when the module is known; an unknown moduleId hides the item.
        createEventItem.setVisible(module != null && module.getPreferences().canAddEvents);

        // Handles only the month picker item and returns false for any other item.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_show_month_picker) {
                // The guard keeps a second show while the picker is already open; otherwise the
                // current week and the day-pick handler are passed in each time before showing.
                if (!bottomSheetMonthPicker.isShowing()) {
                    bottomSheetMonthPicker.setSelectedWeek(getSelectedWeek());
                    bottomSheetMonthPicker.setOnDayPickListener(this::setSelectedDate);
                    bottomSheetMonthPicker.show();
                }
                return true;
            }
            return false;
        });

        ToolbarHelper.init(toolbar);

        // - Toolbar title - //
        if (module != null)
            toolbar.setTitle(module.getName());
    }

    private void setupWeeksPager() {
        // - Create adapter for the pager and add it to the viewpager - //
        adapterEventsWeeks = new AdapterEvents(this, moduleId);
        pagerWeeks.setAdapter(adapterEventsWeeks);

        // - Create a tablayout mediator (handles position for the TabLayout & the ViewPager) - //
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabWeeks, pagerWeeks, new TabLayoutMediator.TabConfigurationStrategy() {

            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Set the correct text for each week tab
                int positionRelative = position - WEEKS_START_POSITION;
                DateTime week = DateTime.now().plusWeeks(positionRelative);
                // When the module's first day of week is 7, one day is added, so a date falling on
                // that day is numbered with the week of the following day.
                if (DateHelper.getFirstDayOfWeek(moduleId) == 7) {
                    week = week.plusDays(1);
                }
                int weekNumber = week.getWeekOfWeekyear();
                String title;
                // Offsets -1, 0 and 1 get a named label with the number in brackets; other weeks
                // show only the number, with the year added through the "w y" pattern when it
                // differs from the current year.
                if (positionRelative == 0) {
                    title = getString(R.string.common_separate_round_brackets, getString(R.string.common_this_week), String.valueOf(weekNumber));
                } else if (positionRelative == -1) {
                    title = getString(R.string.common_separate_round_brackets, getString(R.string.common_last_week), String.valueOf(weekNumber));
                } else if (positionRelative == 1) {
                    title = getString(R.string.common_separate_round_brackets, getString(R.string.common_next_week), String.valueOf(weekNumber));
                } else {
                    if (week.getYear() != DateTime.now().getYear()) {
                        title = getString(R.string.common_week_number, String.valueOf(week.toString("w y")));
                    } else {
                        title = getString(R.string.common_week_number, String.valueOf(weekNumber));
                    }
                }

                tab.setText(title);
            }
        });
        tabLayoutMediator.attach();
        // Placed after attach and without animation so the screen opens directly on the current
        // week.
        pagerWeeks.setCurrentItem(WEEKS_START_POSITION, false);

        // - Setting correct (dark/light) colors for the tabs - //
        int headerColor = ColorHelper.getPrimaryColor(getContext());
        tabWeeks.setBackgroundColor(headerColor);
        if (!ColorHelper.isDarkColor(headerColor)) {
            tabWeeks.setTabTextColors(getResources().getColor(R.color.txtSecondary), getResources().getColor(R.color.txtPrimary));
        }

        // Set the selected week
        long weekStartMillis = getSelectedWeek().getMillis();
        if (weekStartMillis > 0) {
            setSelectedWeek(new DateTime(weekStartMillis));
        }

        ViewPagerHelper.lowerSwipeSensitivity(pagerWeeks);
    }

    /**
     * If the page at the new position has not been created yet, the pager moves but no scrolling
     * happens.
     */
    public void setSelectedDate(DateTime dateTime) {
        setSelectedWeek(dateTime);
        int position = pagerWeeks.getCurrentItem();
        FragmentEventsWeek page = adapterEventsWeeks.getFragment(position);
        if (page != null) {
            page.scrollToDate(dateTime);
        }
    }

    private void setSelectedWeek(DateTime dateTime) {
        // Both dates are snapped to the start of their week before counting, so whole weeks are
        // measured; for example a date in the next week gives 1 and position 53.
        dateTime = DateHelper.getFirstDayOfWeek(moduleId, dateTime);
        DateTime now = DateTime.now().withTimeAtStartOfDay();

        Weeks weeks = Weeks.weeksBetween(DateHelper.getFirstDayOfWeek(moduleId, now), dateTime);
        int newPosition = weeks.getWeeks() + WEEKS_START_POSITION;
        int currentPosition = pagerWeeks.getCurrentItem();
        // Only jumps of fewer than five pages are animated: moving from 52 to 55 slides, from 52
        // to 60 jumps directly.
        boolean animate = Math.abs(newPosition - currentPosition) < 5;
        pagerWeeks.setCurrentItem(newPosition, animate);
        // The matching tab is also selected directly so the tab row follows the pager.
        TabLayout.Tab tab = tabWeeks.getTabAt(newPosition);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Returns now shifted by whole weeks, keeping the current weekday and time of day rather than
     * the start of that week.
     */
    public DateTime getSelectedWeek() {
        int position = pagerWeeks.getCurrentItem();
        int positionRelative = position - WEEKS_START_POSITION;
        return DateTime.now().plusWeeks(positionRelative);
    }

    /**
     * Moves the pager to the new event's week and scrolls that week's page to its begin time.
     */
    @Override
    public void didAddEvent(String eventId, DateTime eventBeginDateTime) {
        setSelectedDate(eventBeginDateTime);
    }

    /**
     * An edited event causes no navigation.
     */
    @Override
    public void didUpdateEvent(String eventId) {

    }
}
