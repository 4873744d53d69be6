/*
 * Overview card for the user's own events: it copies the events from a MyEventsWidgetResponse into
 * an EventsWidgetResponse with fixed limits and shows them through an EventsAdapter in page-color
 * mode. The constructor wires the adapter, a divider under event rows only, and the shared view
 * pool; the show button opens the my events screen instead of the default target.
 */
package nl.alvinor.socie.module.overview.widgets.list.events;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.overview.EventsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.MyEventsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Widget giving the user an overview of their own events
 */
public class MyEventsWidget extends OverviewWidget {

    private final EventsAdapter eventsAdapter;

    public MyEventsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);
        eventsAdapter = new EventsAdapter();

        recyclerView.setAdapter(eventsAdapter);

        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int viewType, int position) {
                // 2 is EventsAdapter's event row type, so only event rows get a divider.
                return viewType == 2;
            }
        };
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public void onShowButtonClick(View v) {
        NavigationHelper.navigate(getContext(), R.id.my_events_fragment);
    }

    public void setWidget(MyEventsWidgetResponse myEventsWidgetResponse) {
        super.setWidget(myEventsWidgetResponse);

        // The null check comes after the superclass call, so the superclass receives null too.
        if (myEventsWidgetResponse == null) {
            return;
        }

        String title;
        // Check for a custom title of this widget
        if (myEventsWidgetResponse.title != null && !myEventsWidgetResponse.title.isEmpty()) {
            title = myEventsWidgetResponse.title;
        } else {
            title = getContext().getString(Util.getEventString(getContext(), R.string.events_my_events, R.string.events_my_events_scipio));
        }

        titleTextView.setText(title);
        EventsWidgetResponse eventsWidgetResponse =  new EventsWidgetResponse();
        eventsWidgetResponse.events = myEventsWidgetResponse.events;
        // Fixed caps: at most three days, and three events a day before the rest collapse into a
        // show more row.
        eventsWidgetResponse.maxCountPerDay = 3;
        eventsWidgetResponse.maxDays = 3;
        // Set before setEvents so every row bound from this data shows its page color.
        eventsAdapter.isMyEventsWidget(true);
        eventsAdapter.setEvents(eventsWidgetResponse);
    }

}
