/*
 * Shows each event as a tile taken from the content that CustomRecycleAdapter holds. Each bind
 * gives the tile the click listener set at that moment and the event at its position.
 */
package nl.alvinor.socie.module.events.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.EventTileWidget;
import nl.alvinor.socie.module.events.interfaces.OnEventClick;

public class RepeatedEventAdapter extends CustomRecycleAdapter<Event> {

    private OnEventClick onEventClick;

    public RepeatedEventAdapter() {
        super();
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EventTileWidget tileWidget = new EventTileWidget(parent.getContext());
        return new WidgetViewHolder<>(tileWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        EventTileWidget tileWidget = (EventTileWidget) holder.getWidget();
        // Set on every bind, so a listener given later reaches only tiles bound after it.
        tileWidget.setOnClickListener(onEventClick);
        tileWidget.updateContent(getContent(position));
    }

    public void setOnEventClick(OnEventClick onEventClick) {
        this.onEventClick = onEventClick;
    }

}
