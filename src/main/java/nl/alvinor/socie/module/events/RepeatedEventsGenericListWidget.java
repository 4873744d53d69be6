/*
 * Shows the events of a repeated series as a horizontal strip, with a "show all" tile after the
 * last event. A ConcatAdapter chains the event adapter and a header adapter holding the tile, so
 * the tile follows the list and stays hidden until a non-empty list arrives. Tapping an event
 * stores it as selected on the shared preview view model. The tile opens the repeated-events
 * bottom sheet for the model given through setSelectedEventModel.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.helper.DimensionHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.FragmentHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.adapters.RepeatedEventAdapter;
import nl.alvinor.socie.module.events.models.SelectedEvent;
import nl.alvinor.socie.module.events.repositories.EventRepository;
import nl.alvinor.socie.module.events.sheets.BottomSheetRepeatedEvents;
import nl.alvinor.socie.module.events.viewmodels.RepeatedPreviewEventViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.list.GenericListWidget;
import nl.alvinor.socie.widget.list.decorators.SocieDividerSpacerDecoration;

public class RepeatedEventsGenericListWidget extends GenericListWidget<Event> {

    private ShowAllEventsTileWidget showAllEventsTileWidget;
    private ConcatAdapter concatAdapter;
    private RepeatedEventAdapter repeatedEventAdapter;
    private HeaderAdapter headerAdapter;
    private SelectedEvent selectedEvent;

    public RepeatedEventsGenericListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The strip is fixed at 74dp high regardless of its content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionHelper.dpToPixel(74, getContext()));

        recyclerView.setLayoutParams(layoutParams);

        showAllEventsTileWidget = new ShowAllEventsTileWidget(getContext());
        showAllEventsTileWidget.setOnClickListener(this::onShowMore);
        concatAdapter = new ConcatAdapter();
        repeatedEventAdapter = new RepeatedEventAdapter();
        headerAdapter = new HeaderAdapter(showAllEventsTileWidget, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stays hidden until updateContent receives at least one event.
        headerAdapter.setVisible(false);
        repeatedEventAdapter.setOnEventClick(this::onEventClick);
        concatAdapter.addAdapter(repeatedEventAdapter);
        // Added after the event adapter, so the tile is the last item in the strip.
        concatAdapter.addAdapter(headerAdapter);


        setAdapter(concatAdapter);
        addItemDecoration(new SocieDividerSpacerDecoration(getContext(), (int) getResources().getDimension(R.dimen.spacing_quarter)));
        setScrollHorizontal();
        // With clipping off, the horizontal padding insets the first and last items while scrolled
        // items still draw into the padded edges.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding((int) getResources().getDimension(R.dimen.spacing_between_views), 0, (int) getResources().getDimension(R.dimen.spacing_between_views), 0);
    }

    public void onEventClick(Event event) {
        // The selection is only stored on the RepeatedPreviewEventViewModel obtained with
        // EventRepository; nothing is opened from here.
        ViewModelProvider.getInstance(getContext()).getViewModel(RepeatedPreviewEventViewModel.class, EventRepository.class).setSelectedEvent(event);
    }

    @Override
    public void updateContent(List<Event> events) {
        // An empty list hides the whole widget and leaves the adapter content and the tile as they
        // were.
        if (!events.isEmpty()) {
            setVisibility(VISIBLE);
            repeatedEventAdapter.setContent(events);
            repeatedEventAdapter.notifyDataSetChanged();
            setShowMore(events);
            loadingAnimationView.setVisibility(GONE);
            setScrollHorizontal();
            // Brings the selected event's position into view after the full refresh.
            recyclerView.scrollToPosition(EventHelper.getIndexOfSelectedEvent(events));
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only ever turns the tile on; a null or empty list leaves it unchanged.
     */
    public void setShowMore(List<Event> events) {
        if (events != null) {
            if (!events.isEmpty()) {
                headerAdapter.setVisible(true);
            }
        }
    }

    public void onShowMore(View view) {
        // Does nothing until setSelectedEventModel has supplied a model. The sheet is shown on the
        // parent fragment manager of the fragment found for this context.
        if (selectedEvent != null) {
            new BottomSheetRepeatedEvents(selectedEvent).show(FragmentHelper.getFragment(getContext()).getParentFragmentManager(), "repeated_events");
        }
    }

    public void setAdapter(ConcatAdapter concatAdapter) {
        recyclerView.setAdapter(concatAdapter);
    }

    public void setSelectedEventModel(SelectedEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

}
