/*
 * Flattens an events response into a RecyclerView list of mixed items: a LocalDate for each day
 * header, an Event for each shown event, and a List of Events standing for a collapsed show more
 * row. setEvents builds that list, getItemViewType maps each item's class to a view type, and
 * onBindViewHolder hands the item to the matching widget. Clicking a show more row replaces that
 * list in place with its events and records the day in expandedDates, so a later setEvents keeps
 * that day expanded.
 */
package nl.alvinor.socie.module.overview.widgets.list.events;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.overview.EventsWidgetResponse;
import nl.alvinor.socie.widget.row.ShowMoreRowWidget;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The divider decorations in EventsWidget and MyEventsWidget compare against the literal 2, so
     * changing EVENT_VIEW_TYPE moves the dividers.
     */
    private static final int DAY_HEADER_VIEW_TYPE = 1;
    private static final int EVENT_VIEW_TYPE = 2;
    private static final int SHOW_MORE_VIEW_TYPE = 3;

    /**
     * Holds LocalDate, Event or List of Event; the runtime class is the only thing that tells them
     * apart.
     */
    private final List<Object> items;

    /**
     * the dates for which the list should be expanded
     */
    private final Collection<LocalDate> expandedDates;

    /**
     * When true each event row also gets its page color; it must be set before rows are bound.
     */
    private boolean isMyEvents = false;

    public EventsAdapter() {
        items = new ArrayList<>();
        // Only grows: setEvents reads it but does not clear it.
        expandedDates = new ArrayList<>();
    }

    public void setEvents(EventsWidgetResponse eventsWidgetResponse) {
        items.clear();
        // Events beginning before the start of today are skipped, even if they are still running.
        DateTime todayMorningDateTime = DateTime.now().withTimeAtStartOfDay();

        if (eventsWidgetResponse.events == null) {
            notifyDataSetChanged();
            return;
        }

        LocalDate previousDate = null;
        int dayCount = 0;
        int eventsPerDayCount = 0;
        for (Event event : eventsWidgetResponse.events) {
            DateTime beginDateTime = event.getBeginDateTime();
            if (beginDateTime == null || beginDateTime.isBefore(todayMorningDateTime)) {
                continue;
            }
            LocalDate date = new LocalDate(beginDateTime);
            // A header is added whenever the date differs from the previous kept event's date, so
            // events must arrive sorted by begin time or a day gets more than one header.
            if (previousDate == null || !date.isEqual(previousDate)) {
                dayCount++;
                // With maxDays 3, the first event of a fourth distinct day ends the loop, leaving
                // three day groups; with maxDays 0 the list stays empty.
                if (dayCount > eventsWidgetResponse.maxDays) {
                    break;
                }

                previousDate = date;
                eventsPerDayCount = 0;
                items.add(date);
            }

            // With maxCountPerDay 3, the first three events of a day become rows and the fourth
            // and later go into one hidden list after them, unless the day is in expandedDates.
            if (eventsPerDayCount >= eventsWidgetResponse.maxCountPerDay && !expandedDates.contains(previousDate)) {
                List<Event> hiddenEvents;
                // Once a day's hidden list exists it is the last item, because nothing else is
                // added to items for that day after the cap is hit.
                Object lastEventItem = items.get(items.size() - 1);
                if (lastEventItem instanceof List) {
                    //noinspection unchecked
                    hiddenEvents = (List<Event>) lastEventItem;
                } else {
                    hiddenEvents = new ArrayList<>();
                    items.add(hiddenEvents);
                }
                hiddenEvents.add(event);
            } else {
                eventsPerDayCount++;
                items.add(event);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Event) {
            return EVENT_VIEW_TYPE;
        } else if (item instanceof List) {
            return SHOW_MORE_VIEW_TYPE;
        } else {
            return DAY_HEADER_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == DAY_HEADER_VIEW_TYPE) {
            EventDayHeaderWidget widget = new EventDayHeaderWidget(parent.getContext());
            viewHolder = new EventDayHeaderWidgetViewHolder(widget);
        } else if (viewType == EVENT_VIEW_TYPE) {
            EventWidget widget = new EventWidget(parent.getContext());
            viewHolder = new EventWidgetViewHolder(widget);
        } else {
            ShowMoreRowWidget widget = new ShowMoreRowWidget(parent.getContext());
            viewHolder = new ShowMoreWidgetViewHolder(widget);
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Both the holder type and the item type are checked, so a mismatch binds nothing.
        if (holder instanceof EventDayHeaderWidgetViewHolder && item instanceof LocalDate) {
            EventDayHeaderWidgetViewHolder dayHeaderViewHolder = (EventDayHeaderWidgetViewHolder) holder;
            LocalDate date = (LocalDate) item;
            dayHeaderViewHolder.widget.setDate(date);
        } else if (holder instanceof EventWidgetViewHolder && item instanceof Event) {
            EventWidgetViewHolder eventViewHolder = (EventWidgetViewHolder) holder;
            Event event = (Event) item;
            eventViewHolder.widget.setEvent(event);
            if (isMyEvents) {
                eventViewHolder.widget.setPageColor(event.getPage_id());
            }
        } else if (holder instanceof ShowMoreWidgetViewHolder && item instanceof List) {
            ShowMoreWidgetViewHolder showMoreWidgetViewHolder = (ShowMoreWidgetViewHolder) holder;
            //noinspection unchecked
            List<Event> hiddenEvents = (List<Event>) item;
            // A new listener per bind captures the exact list that onClick later looks for in
            // items.
            OnShowMoreClickListener onShowMoreClickListener = new OnShowMoreClickListener(hiddenEvents);
            showMoreWidgetViewHolder.widget.setCount(hiddenEvents.size());
            showMoreWidgetViewHolder.widget.setOnClickListener(onShowMoreClickListener);
        }
    }

    public void isMyEventsWidget(boolean isMyEvents) {
        this.isMyEvents = isMyEvents;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class EventWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventWidget widget;

        private EventWidgetViewHolder(EventWidget itemView) {
            super(itemView);
            widget = itemView;
        }

    }

    public static final class EventDayHeaderWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventDayHeaderWidget widget;

        private EventDayHeaderWidgetViewHolder(EventDayHeaderWidget itemView) {
            super(itemView);
            widget = itemView;
        }

    }

    public static final class ShowMoreWidgetViewHolder extends RecyclerView.ViewHolder {

        private final ShowMoreRowWidget widget;

        private ShowMoreWidgetViewHolder(ShowMoreRowWidget itemView) {
            super(itemView);
            widget = itemView;
        }

    }

    private final class OnShowMoreClickListener implements View.OnClickListener {

        private final List<Event> hiddenEvents;

        private OnShowMoreClickListener(List<Event> hiddenEvents) {
            this.hiddenEvents = hiddenEvents;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                // The loop stops at the first item whose equals accepts the list; List equality
                // compares contents.
                if (item.equals(hiddenEvents)) {
                    // remove the "show more" items
                    items.remove(i);
                    // Removal is notified before the insert so the show more row leaves and the
                    // events enter at the same index.
                    notifyItemRemoved(i);
                    // shows all the hidden events
                    items.addAll(i, hiddenEvents);
                    notifyItemRangeInserted(i, hiddenEvents.size());
                    // remember that this date is expanded
                    LocalDate date = hiddenEvents.get(0).getBeginDateTime().toLocalDate();
                    expandedDates.add(date);
                    break;
                }
            }
        }
    }

}
