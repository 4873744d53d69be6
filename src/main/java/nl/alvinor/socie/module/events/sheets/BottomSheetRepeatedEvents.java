/*
 * Shows a bottom sheet that lists the recurrences of a selected event, with that event's header
 * above the list. The SelectedEvent given to the constructor is kept in the fragment arguments and
 * read back in onViewCreated. init then draws the header and starts observing the repeated events
 * from RepeatedEventViewModel, and each emission refills both the adapter and the list widget.
 * initListWidget joins the header and the divided rows in a ConcatAdapter and relies on
 * onViewCreated having already set selectedEvent and widgetEventHeader. Row callbacks come back
 * here: a click hands the chosen event to RepeatedPreviewEventViewModel and closes the sheet, and
 * a presence change reloads the group and asks for the recurrences again.
 */
package nl.alvinor.socie.module.events.sheets;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.ConcatAdapter;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.fragment.base.bottomsheet.BottomSheetList;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.module.donations.decoration.SocieListItemDecoration;
import nl.alvinor.socie.module.events.WidgetEventHeader;
import nl.alvinor.socie.module.events.adapters.DividedRepeatedEventsAdapter;
import nl.alvinor.socie.module.events.models.SelectedEvent;
import nl.alvinor.socie.module.events.repositories.EventRepository;
import nl.alvinor.socie.module.events.repositories.GroupRepository;
import nl.alvinor.socie.module.events.viewmodels.GroupViewModel;
import nl.alvinor.socie.module.events.viewmodels.RepeatedEventViewModel;
import nl.alvinor.socie.module.events.viewmodels.RepeatedPreviewEventViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.list.GenericListWidget;
import nl.alvinor.socie.widget.list.decorators.DividedListHeaderSpacingDecoration;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetRepeatedEvents extends BottomSheetList<Event> {

	private DividedRepeatedEventsAdapter repeatedEventAdapter;
	private WidgetEventHeader widgetEventHeader;
	private HeaderAdapter headerAdapter;

	private RepeatedEventViewModel repeatedEventViewModel;
	private GroupViewModel groupViewModel;

	private SelectedEvent selectedEvent;

	/**
	 * Empty constructor used when the framework recreates the sheet; the event then comes only
	 * from the arguments bundle, never from a field set here.
	 */
	public BottomSheetRepeatedEvents() {
	}

	/**
	 * Stores the event under "selected_event", the same key onViewCreated reads, so the value
	 * survives recreation; SelectedEvent must therefore be Serializable.
	 */
	public BottomSheetRepeatedEvents(SelectedEvent selectedEvent) {
		Bundle args = new Bundle();
		args.putSerializable("selected_event", selectedEvent);
		setArguments(args);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		selectedEvent = (SelectedEvent) requireArguments().getSerializable("selected_event");
		widgetEventHeader = new WidgetEventHeader(getContext());
		this.repeatedEventViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(RepeatedEventViewModel.class, EventRepository.class);
		this.groupViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(GroupViewModel.class, GroupRepository.class);

		widgetEventHeader.setBackgroundColorByResID(R.color.white);
		setListBackGroundColor(R.color.bgPrimary);

		groupViewModel.clearCachedGroups();
	}

	@Override
	public void init() {
		super.init();

		// The header is drawn from the selected event at once, before the observed recurrence list
		// arrives.
		updateContent(selectedEvent.getEvent());
		getEvents(selectedEvent);

		initToolbar(getBottomSheetToolbar());
	}

	private void getEvents(SelectedEvent event) {
		// The method reference resolves to the List overload of updateContent. Observing with this
		// sheet as lifecycle owner stops delivery once the sheet is destroyed.
		repeatedEventViewModel.getRepeatedEvents(event.getModuleId(), event.getEvent(), true).observe(this, this::updateContent);
	}

	private MutableLiveData<Group> getGroupByEvent(Event event) {
		return groupViewModel.getGroupByEvent(event);
	}

	public void updateContent(Event event) {
		widgetEventHeader.updateContents(event);
	}

	/**
	 * repeatedEventAdapter is only created in initListWidget, so this must not run before the list
	 * widget is set up. The adapter gets the events grouped through eventsToMap, while the widget
	 * gets the flat list.
	 */
	public void updateContent(List<Event> eventList) {
		repeatedEventAdapter.setItems(EventHelper.eventsToMap(eventList));
		getListWidget().updateContent(eventList);
	}

	@Override
	public void initToolbar(BottomSheetToolbar toolbar) {
		super.initToolbar(toolbar);
		toolbar.setTitleText(getString(R.string.events_recurrences));
		toolbar.setRightVisibility(false);
	}

	@Override
	public void initListWidget(GenericListWidget<Event> widget) {
		super.initListWidget(widget);


		headerAdapter = new HeaderAdapter(widgetEventHeader);
		repeatedEventAdapter = new DividedRepeatedEventsAdapter(selectedEvent.getGroup(), selectedEvent.getModuleId(), this);
		repeatedEventAdapter.setOnEventClick(this::onEventRowClick);
		repeatedEventAdapter.setOnEventChange(this::onEventPresenceChange);
		repeatedEventAdapter.setOnReceiveGroup(this::getGroupByEvent);

		ConcatAdapter concatAdapter = new ConcatAdapter();
		// Existing decorations are removed first so the two added below are not stacked on earlier
		// ones.
		widget.removeAllItemDecoration();
		widget.addItemDecoration(new DividedListHeaderSpacingDecoration(getContext(), (int) getContext().getResources().getDimension(R.dimen.spacing_half)));
		widget.addItemDecoration(new SocieListItemDecoration(getContext(), 0));
		widget.setAdapter(concatAdapter);
		// The header adapter is added before the rows so the event header stays at the top of the
		// list.
		concatAdapter.addAdapter(headerAdapter);
		concatAdapter.addAdapter(repeatedEventAdapter);

	}

	/**
	 * The parameter shadows the field: it is the clicked recurrence, not the event that opened the
	 * sheet. It is passed to the shared preview view model before the sheet is dismissed.
	 */
	private void onEventRowClick(SelectedEvent selectedEvent) {
		RepeatedPreviewEventViewModel previewEventViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(RepeatedPreviewEventViewModel.class, EventRepository.class);
		previewEventViewModel.setSelectedEvent(selectedEvent);
		dismiss();
	}

	private void onEventPresenceChange(Event event, Group group) {
		groupViewModel.reloadGroup(group);
		// The LiveData returned here is not observed by this call; refreshed rows arrive through
		// the observer registered in getEvents.
		repeatedEventViewModel.getRepeatedEvents(
				selectedEvent.getModuleId(),
				selectedEvent.getEvent(),
				true
		);
	}

	@Override
	public void onCancel() {
		dismiss();
	}
}
