/*
 * Wraps a vertical list of events under way. The layout's recycler view is wired to one
 * EventsNowAdapter at construction, and setWidget only forwards each new response to that adapter,
 * which handles a null response itself.
 */
package nl.alvinor.socie.module.overview.widgets.list.eventsnow;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.overview.EventsNowWidgetResponse;

public class EventsNowWidget extends FrameLayout {
    private final EventsNowAdapter adapter = new EventsNowAdapter();

    public EventsNowWidget(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.events_now_widget, this);
        setupRecyclerView();
    }


    /**
     * Must run after inflate, because the recycler view is found in the inflated layout.
     */
    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setWidget(EventsNowWidgetResponse eventsNowWidgetResponse) {
        adapter.setEvents(eventsNowWidgetResponse);
    }
}
