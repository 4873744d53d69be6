/*
 * Lists events in a WidgetEventsList using one of two requests. With both a group and a module id
 * in the arguments, it asks for that module's events from today on; otherwise it asks for the
 * member's own events, upcoming or past. Every load, whether from start-up, pull to refresh or the
 * period menu item, goes through loadEvents. Every answer, including a failed one, ends in
 * onEventsLoaded, which builds the header and event rows and then either shows the loading view's
 * no-results state or hides it. A non-zero toolbar colour argument is applied to both the toolbar
 * and the status bar.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The member's own events, upcoming or past, listed under day headers. Opened with a "group" and
 * its events "module_id" (from a group timeline), it lists that group's upcoming events instead.
 */
public class MyEventsFragment extends Fragment {

    private WidgetEventsList widgetEventsList;
    private LoadingViewHelper loadingViewHelper;
    private Toolbar toolbar;

    private GroupResponse group;
    private String groupModuleId;
    private int toolbarColor;
    /**
     * Toggled only by the period menu item, and read only for the member's own events.
     */
    private boolean showPastEvents;

    public MyEventsFragment() {
        super(R.layout.my_events_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            group = (GroupResponse) arguments.getSerializable("group");
            groupModuleId = arguments.getString("module_id");
            // 0 means no color was passed, so the default toolbar styling is used.
            toolbarColor = arguments.getInt("toolbar_color");
        }

        toolbar = view.findViewById(R.id.toolbar);
        widgetEventsList = view.findViewById(R.id.widget_events_list);
        widgetEventsList.setOnRefreshListener(this::loadEvents);
        widgetEventsList.enableStickyHeader(false);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(requireContext(), view, null);
        // The helper starts hidden, so nothing covers the list while the first request runs;
        // onEventsLoaded shows its no-results state if needed.
        loadingViewHelper.hide();

        initToolbar();
        loadEvents();

        UtilAnalytics.logScreen(getContext(), isGroupEvents() ? "GROUP_EVENTS" : "MY_EVENTS");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Keeps the status bar in the same colour as the toolbar, which initToolbar colours by the
        // same zero check.
        if (toolbarColor == 0) {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
        } else {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, toolbarColor);
        }
    }

    private boolean isGroupEvents() {
        // Both values are required; a group without a module id falls back to the member's own
        // events.
        return group != null && groupModuleId != null;
    }

    private void initToolbar() {
        if (toolbarColor == 0) {
            ToolbarHelper.init(toolbar);
        } else {
            ToolbarHelper.init(toolbar, toolbarColor);
        }

        if (isGroupEvents()) {
            toolbar.setTitle(GroupHelper.getName(getContext(), group.appendedGroup));
            // Group events have no past view, so the period menu is never inflated for them.
            return;
        }

        toolbar.setTitle(Util.getEventString(getContext(), R.string.events_my_events, R.string.events_my_events_scipio));

        toolbar.inflateMenu(R.menu.my_events_menu);
        MenuItem periodMenuItem = toolbar.getMenu().findItem(R.id.events_period_menu_item);
        periodMenuItem.setTitle(Util.getEventString(getContext(), R.string.events_past_events, R.string.events_past_events_scipio));
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.events_period_menu_item) {
                showPastEvents = !showPastEvents;

                // The item always offers the other period than the one shown.
                if (showPastEvents) {
                    menuItem.setTitle(Util.getEventString(getContext(), R.string.events_upcoming_events, R.string.events_upcoming_events_scipio));
                } else {
                    menuItem.setTitle(Util.getEventString(getContext(), R.string.events_past_events, R.string.events_past_events_scipio));
                }

                // Shows the loading animation while the other period is fetched.
                widgetEventsList.setAnimationLoading(true);
                loadEvents();
                return true;
            }

            return false;
        });
    }

    private void loadEvents() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnEventsLoadedListener(), getContext());
        if (isGroupEvents()) {
            // Upcoming events of the group: everything from the start of today on.
            volleyFeedLoader.getEvents(groupModuleId, DateTime.now().withTimeAtStartOfDay(), null, false);
        } else {
            volleyFeedLoader.getMeEvents(showPastEvents);
        }
    }

    /**
     * Builds the parallel lists the events list expects: a day header row (date, no event) each time
     * the begin day changes, followed by a row per event.
     */
    private void onEventsLoaded(Event[] response) {
        List<DateTime> displayDates = new ArrayList<>();
        List<Event> events = new ArrayList<>();

        DateTime lastDay = null;
        for (Event event : response) {
            // Entries without a begin date have no day to be filed under, so they get neither an
            // event row nor a header.
            if (event == null || event.getBeginDate() == null) {
                continue;
            }

            DateTime beginDate = new DateTime(event.getBeginDate());
            DateTime day = beginDate.withTimeAtStartOfDay();
            // isEqual compares instants, so consecutive events on one day share a header. If the
            // response comes back to a day after another one, that day gets a second header; e.g.
            // begin days Mon, Tue, Mon give three headers.
            if (lastDay == null || !lastDay.isEqual(day)) {
                displayDates.add(day);
                events.add(null);
                lastDay = day;
            }

            // The event row carries its full begin time, while its header row carries the start of
            // that day.
            displayDates.add(beginDate);
            events.add(event);
        }

        widgetEventsList.updateContents(displayDates, events);

        // The list also holds headers, but a header is only added together with an event, so the
        // list is empty exactly when no event was usable.
        if (events.isEmpty()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(Util.getEventString(getContext(), R.string.events_no_events, R.string.events_no_events_scipio));
        } else {
            loadingViewHelper.hide();
        }
    }

    private final class OnEventsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Event[]> {

        private OnEventsLoadedListener() {
            super(MyEventsFragment.this.getContext());
        }

        @Override
        public void onResponse(Event[] response) {
            onEventsLoaded(response);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // An empty array clears the list and shows the no-events text, after the base
            // listener's own failure handling.
            onEventsLoaded(new Event[0]);
        }
    }
}
