/*
 * Wraps a swipe-refresh layout, a loading animation and a RecyclerView whose adapter was given the
 * three lists displayDates, events and allUnitedShifts. updateContents and updateAllUnitedShifts
 * clear and refill those lists in place and then notify the adapter, so the lists must never be
 * reassigned. enableStickyHeader adds a decoration that fills a WidgetEventDayHeader for a row
 * position from displayDates and the shifts. scrollToDate finds the first row on a given day and
 * scrolls it to the top. Swipe to refresh stays off until a listener is set.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.module.events.adapters.AdapterEventsList;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class WidgetEventsList extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshEvents;
    private final LottieAnimationView animationLoading;

    private RecyclerView recyclerEvents;

    private AdapterEventsList adapterEvents;

    /**
     * Passed to the adapter in setupRecyclerView; the sticky header reads it by row position.
     */
    private List<DateTime> displayDates = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<AllUnitedShift> allUnitedShifts = new ArrayList<>();

    public WidgetEventsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_events_list, this);

        swipeRefreshEvents = findViewById(R.id.swipe_refresh_events);
        recyclerEvents = findViewById(R.id.recycler_events);
        animationLoading = findViewById(R.id.animation_loading);
        // Kept off until setOnRefreshListener supplies a listener.
        swipeRefreshEvents.setEnabled(false);

        setupRecyclerView();
    }

    /**
     * Copies the caller's lists into the ones the adapter holds, then scrolls to the top, ends the
     * refresh spinner and hides the loading animation.
     */
    public void updateContents(List<DateTime> displayDates, List<Event> events) {
        this.displayDates.clear();
        this.displayDates.addAll(displayDates);
        this.events.clear();
        this.events.addAll(events);

        adapterEvents.notifyDataSetChanged();

        recyclerEvents.smoothScrollToPosition(0);
        swipeRefreshEvents.setRefreshing(false);
        setAnimationLoading(false);
    }

    public void setAnimationLoading(boolean loading) {
        animationLoading.setVisibility(loading ? VISIBLE : GONE);
        recyclerEvents.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * Shift mode: the shifts are stored and the event list is emptied, so rows come from dates and
     * shifts only.
     */
    public void updateAllUnitedShifts(List<DateTime> dates, List<AllUnitedShift> allUnitedShifts) {
        this.allUnitedShifts.clear();
        this.allUnitedShifts.addAll(allUnitedShifts);

        updateContents(dates, Collections.emptyList());
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        swipeRefreshEvents.setOnRefreshListener(onRefreshListener);
        swipeRefreshEvents.setEnabled(true);
    }

    public void setShowCalendars(boolean showCalendars) {
        adapterEvents.setShowCalendars(showCalendars);
    }

    public void setModuleId(String moduleId) {
        adapterEvents.setModuleId(moduleId);
    }

    private void setupRecyclerView() {
        adapterEvents = new AdapterEventsList(displayDates, events, allUnitedShifts);
        recyclerEvents.setAdapter(adapterEvents);

        Context context = getContext();
        RecyclerScrollLayoutManager llm = new RecyclerScrollLayoutManager(context);
        recyclerEvents.setLayoutManager(llm);

        int dividerPadding = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(dividerPadding) {
            @Override
            protected boolean isSpacingVisible(int itemViewType, int adapterType) {
                // No spacing when either the item's view type or adapterType equals 2.
                return itemViewType != 2 && adapterType != 2;
            }
        };
        recyclerEvents.addItemDecoration(dividerDecoration);
    }

    public void enableStickyHeader() {
        enableStickyHeader(true);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerEvents.addOnScrollListener(onScrollListener);
    }

    /**
     * With checkNoEvents, a header counts rows from position - 1 to position + 1 on its own day
     * and shows "no events" when fewer than two match; for rows on days [1, 2, 2, 3], position 1
     * counts 2, and position 3 counts 1.
     */
    public void enableStickyHeader(boolean checkNoEvents) {
        WidgetEventDayHeader header = new WidgetEventDayHeader(getContext());
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader> onUpdateHeaderListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader>() {
            @Override
            public void onUpdate(WidgetEventDayHeader header, int position) {
                // Positions past the date list leave the header as it was.
                if (position >= displayDates.size()) {
                    return;
                }

                if (allUnitedShifts != null && !allUnitedShifts.isEmpty()) {
                    // When shifts are present, the list must be at least as long as displayDates,
                    // as it is read by the same position; a null entry means that row has no
                    // shift.
                    AllUnitedShift allUnitedShift = allUnitedShifts.get(position);
                    if (allUnitedShift != null) {
                        header.setShift(allUnitedShift);
                    } else {
                        // A day row has no shift of its own, so an earlier shift's information goes.
                        header.findViewById(R.id.text_general_information).setVisibility(GONE);
                    }
                }

                DateTime date = displayDates.get(position);
                header.setDate(date);

                if (checkNoEvents) {
                    int dayEvents = 0;
                    for (int i = position - 1; i <= position + 1; i++) {
                        if (i >= 0 && i < displayDates.size() && displayDates.get(i).toLocalDate().equals(date.toLocalDate())) {
                            dayEvents++;
                        }
                    }

                    header.setNoEvents(dayEvents < 2);
                } else {
                    header.setNoEvents(false);
                }
            }
        };
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(header, onUpdateHeaderListener);
        recyclerEvents.addItemDecoration(headerItemDecoration);

        // Move the first item decoration to the end of the decoration list
        RecyclerView.ItemDecoration items = recyclerEvents.getItemDecorationAt(0);
        recyclerEvents.removeItemDecoration(items);
        recyclerEvents.addItemDecoration(items);
    }

    /**
     * Returns true on the first row of the given day even if no scroll starts because the layout
     * manager is null, and false when no row falls on that day.
     */
    public boolean scrollToDate(DateTime time) {
        for (int i = 0; i < displayDates.size(); i++) {
            DateTime date = displayDates.get(i);

            if (date.withTimeAtStartOfDay().isEqual(time.withTimeAtStartOfDay())) {
                if (getContext() != null) {
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            // SNAP_TO_START places the target row at the top of the list instead
                            // of just bringing it into view.
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(i);

                    RecyclerView.LayoutManager layoutManager = recyclerEvents.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }

                return true;
            }
        }

        return false;
    }
}
