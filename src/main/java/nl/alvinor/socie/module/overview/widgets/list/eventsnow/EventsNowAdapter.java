/*
 * Feeds events that are under way into the expandable list base class and renders each one as an
 * EventNowWidget. setEvents passes the response's collapsed count and event array to the base
 * class. Positions whose view type the base class reports as positive are left to it. Every other
 * position is treated as an event row, created and bound here.
 */
package nl.alvinor.socie.module.overview.widgets.list.eventsnow;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.ExpandableRecyclerViewAdapter;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.overview.EventsNowWidgetResponse;

public class EventsNowAdapter extends ExpandableRecyclerViewAdapter {
    private static final int EVENT_VIEW_TYPE = 1;

    public EventsNowAdapter() {
        super(0);
    }

    /**
     * A null response leaves the adapter untouched. A response with null events updates only the
     * collapsed count and keeps the previous items.
     */
    public void setEvents(EventsNowWidgetResponse eventsNowWidgetResponse) {
        if (eventsNowWidgetResponse == null) {
            return;
        }
        setCollapsedCount(eventsNowWidgetResponse.maxCount);
        if (eventsNowWidgetResponse.events != null) {
            setItems(Arrays.asList(eventsNowWidgetResponse.events));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EVENT_VIEW_TYPE) {
            EventNowWidget eventNowWidget = new EventNowWidget(parent.getContext());
            // Full width so each card spans the list, with its height following its content.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            eventNowWidget.setLayoutParams(layoutParams);
            return new EventNowWidgetViewHolder(eventNowWidget);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        Object item = getItem(position);
        switch (viewType) {
            case EVENT_VIEW_TYPE:
                EventNowWidgetViewHolder holder = (EventNowWidgetViewHolder) viewHolder;
                // The cast relies on getItemViewType having mapped this position to an ordinary
                // item, so the base class's item here is an Event.
                Event event = (Event) item;
                holder.widget.setEvent(event);
                break;
            default:
                super.onBindViewHolder(viewHolder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType > 0) {
            return viewType;
        }
        return EVENT_VIEW_TYPE;
    }

    private static final class EventNowWidgetViewHolder extends RecyclerView.ViewHolder {
        private final EventNowWidget widget;

        private EventNowWidgetViewHolder(EventNowWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
