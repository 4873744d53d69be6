/*
 * Overview card listing upcoming events grouped by day: each response is handed to an
 * EventsAdapter, and the card hides itself when the adapter ends up with no rows. The constructor
 * sets the show all button's top margin, then wires the adapter, a divider drawn only under event
 * rows, and the shared recycled view pool.
 */
package nl.alvinor.socie.module.overview.widgets.list.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.overview.EventsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 *
 * Display the events in a list
 *
 */
public class EventsWidget extends OverviewWidget {

    private final EventsAdapter eventsAdapter;

    public EventsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        eventsAdapter = new EventsAdapter();

        setupBottomMargin();
        setupRecyclerView(recycledViewPool);
    }

    public void setupRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
        recyclerView.setAdapter(eventsAdapter);

        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int viewType, int position) {
                // 2 is EventsAdapter's event row type, so headers and show more rows get no
                // divider.
                return viewType == 2;
            }
        };
        // Replaces the decoration at index 0, so one must already be present; with none,
        // removeItemDecorationAt throws IndexOutOfBoundsException.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    // Set a quarter spacing top margin on the show all button
    private void setupBottomMargin() {
        int margin = getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
        ViewGroup.LayoutParams lp = showAllButton.getLayoutParams();
        // The margin is only applied when the button's layout params support margins.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
            showAllButton.setLayoutParams(lp);
        }
    }

    public void setWidget(EventsWidgetResponse eventsWidgetResponse) {
        super.setWidget(eventsWidgetResponse);

        eventsAdapter.setEvents(eventsWidgetResponse);
        // An empty adapter, e.g. all events before today or a null event list, hides the whole
        // card.
        if (eventsAdapter.getItemCount() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

}
