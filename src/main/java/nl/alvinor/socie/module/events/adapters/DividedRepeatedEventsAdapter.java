/*
 * Fills a list that is split by headers, with String headers drawn as white text headers and Event
 * items drawn as repeated-event rows. Each item row gets a SelectedEvent built from the module id,
 * the event and the adapter's group. When a group provider is set, the row is then updated again
 * with the group that provider returns for that event. The click, change and group callbacks are
 * read during binding, so they should be set before rows are bound; rows bound earlier keep
 * whatever was set at the time.
 */
package nl.alvinor.socie.module.events.adapters;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.CustomRecycleDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.module.donations.models.HeaderItem;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.events.RepeatedEventRowWidget;
import nl.alvinor.socie.module.events.interfaces.OnEventChange;
import nl.alvinor.socie.module.events.interfaces.OnReceiveGroup;
import nl.alvinor.socie.module.events.interfaces.OnSelectedEventClick;
import nl.alvinor.socie.module.events.models.SelectedEvent;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class DividedRepeatedEventsAdapter extends CustomRecycleDividedAdapter<String, Event> {

    private Group group;
    private String moduleId;
    private OnSelectedEventClick onEventClick;
    private OnEventChange onEventChange;
    private OnReceiveGroup onReceiveGroup;
    private LifecycleOwner lifecycleOwner;

    public DividedRepeatedEventsAdapter(Group group, String moduleId, LifecycleOwner lifecycleOwner) {
        this.group = group;

        this.moduleId = moduleId;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public WidgetViewHolder onCreateItem(ViewGroup parent) {
        RepeatedEventRowWidget eventRowWidget = new RepeatedEventRowWidget(parent.getContext());
        return new WidgetViewHolder<>(eventRowWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public WidgetViewHolder onCreateHeader(ViewGroup parent) {
        WidgetTextHeader headerWidget = new WidgetTextHeader(parent.getContext());
        return new WidgetViewHolder<>(headerWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindHeader(WidgetViewHolder widgetViewHolder, HeaderItem<String> headerItem, int position) {
        WidgetTextHeader widgetTextHeader = ((WidgetTextHeader) widgetViewHolder.getWidget());
        // The background is set on every bind, so recycled header views always end up white.
        widgetTextHeader.setBackgroundColor(widgetTextHeader.getContext().getResources().getColor(R.color.white));
        // The header string is capitalized for display.
        widgetTextHeader.setText(StringHelper.capitalize(headerItem.getContent()));
    }

    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem<Event> item, int position) {
        RepeatedEventRowWidget eventRowWidget = (RepeatedEventRowWidget) widgetViewHolder.getWidget();
        // The current listeners, which may be null, are set again on each bind so recycled rows
        // never keep ones from an earlier bind.
        eventRowWidget.setSelectedEventClick(onEventClick);
        eventRowWidget.setOnEventChange(onEventChange);

        // A new SelectedEvent is built on every bind, always with the adapter's own group.
        SelectedEvent selectedEvent = new SelectedEvent(moduleId, item.getContent(), group);

        eventRowWidget.updateContent(selectedEvent);

        // This second update uses the group the provider gives for this event, tied to the
        // lifecycle owner, and is skipped when no provider is set.
        if (onReceiveGroup != null)
            eventRowWidget.updateContent(lifecycleOwner, onReceiveGroup.retrieveGroup(item.getContent()));
    }

    public void setOnEventClick(OnSelectedEventClick onEventClick) {
        this.onEventClick = onEventClick;
    }

    public void setOnEventChange(OnEventChange onEventChange) {
        this.onEventChange = onEventChange;
    }

    public void setOnReceiveGroup(OnReceiveGroup onReceiveGroup) {
        this.onReceiveGroup = onReceiveGroup;
    }
}
