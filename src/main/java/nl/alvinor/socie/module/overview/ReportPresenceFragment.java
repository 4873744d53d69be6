/*
 * Lists events that have a registration end date, either from an "events" argument or loaded from
 * the registration-events endpoint. Passed-in events are grouped under soon, this-week and later
 * headers by how close registration closes; loaded events are split into to-do and done sections.
 * setupEvents rebuilds the items field from events, and the adapter receives it through setItems.
 * In loaded mode the adapter's response callback reaches didRespondEvent, which updates events,
 * rebuilds items and then reports either one moved row or a full reload. HeaderTextView draws the
 * headers.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.data.MeApiService;
import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public final class ReportPresenceFragment extends Fragment {

	private static final int THIS_WEEK_DAYS_FROM_NOW = 7;
	private static final int SOON_HOURS_FROM_NOW = 48;

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private List<Object> items = new ArrayList<>();
	/**
	 * Picks the grouping used by setupEvents; onViewCreated sets it before the first rebuild.
	 */
	private boolean isForWidget = true;

	/**
	 * Null until the argument is read or the request returns; didRespondEvent returns early while
	 * it is null.
	 */
	private List<Event> events;
	private View loadingAnimationView;

	private final ReportPresenceEventsAdapter adapter = new ReportPresenceEventsAdapter();

	public ReportPresenceFragment() {
		super(R.layout.report_presence_activity);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.toolbar = this.requireView().findViewById(R.id.toolbar);
		this.recyclerView = this.requireView().findViewById(R.id.recycler_view);
		this.loadingAnimationView = this.requireView().findViewById(R.id.loading_animation_view);

		this.setupToolbar();
		this.setupRecyclerView();

		// A non-null serialized list selects the time-label grouping with no response listener, so
		// answering in that mode does not regroup rows.
		if (getArguments() != null && getArguments().getSerializable("events") != null) {
			this.isForWidget = true;

			this.events = (List<Event>) this.requireArguments().getSerializable("events");
			this.setupEvents();
			adapter.setItems(items, null, null);
		} else {
			// Loaded mode hides the remaining-registration info and listens for responses so
			// answered events can move to the done section.
			this.adapter.showRegisterRemaining = false;
			this.adapter.didRespondChangedListener = this::didRespondEvent;
			this.isForWidget = false;
			this.loadEvents();
		}

		UtilAnalytics.logScreen(getContext(), "CALENDAR_REGISTRATIONS");
		ViewHelper.addWindowFocusReloadObserver(view, adapter::notifyDataSetChanged);
	}

	@Override public void onResume() {
		super.onResume();
		// Rebinds every row on resume so widgets re-read the current event state.
		adapter.notifyDataSetChanged();
	}

	private void setupToolbar() {
		ToolbarHelper.init(this.toolbar, this.getString(R.string.events_report_presence));
	}

	private void setupRecyclerView() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
		this.recyclerView.setLayoutManager(linearLayoutManager);
		this.recyclerView.setAdapter(this.adapter);

		int spacing = this.getResources().getDimensionPixelSize(R.dimen.spacing_half);
		SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(this.getContext(), spacing) {
			@Override
			protected boolean isSpacingVisible(int position, int childCount) {
				return position == childCount;
			}
		};
		this.recyclerView.addItemDecoration(dividerItemDecoration);
	}

	private void loadEvents() {
		this.loadingAnimationView.setVisibility(View.VISIBLE);
		ApiClient.getInstance().create(MeApiService.class).getRegistrationEvents().enqueue(new SocieCallback<Event[]>(this.getContext()) {
			@Override public void onSuccess(Event[] body) {
				// A late response after the fragment is detached or its view is gone is dropped;
				// getString in setupEvents would throw on a detached fragment.
				if (!isAdded() || getView() == null) {
					return;
				}
				events = Arrays.asList(body);

				setupEvents();
				adapter.setItems(items, null, null);
				loadingAnimationView.setVisibility(View.GONE);
			}

			@Override public void onFailure() {
				super.onFailure();

				// On failure, items and the adapter are left unchanged, so whatever was shown
				// stays.
				events = new ArrayList<>();
				loadingAnimationView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Requires events to be non-null and skips any event without a registration or end date. It
	 * always creates a new items list, so the adapter only sees it after setItems.
	 */
	private void setupEvents() {
		items = new ArrayList<>();

		if (isForWidget) {
			String lastLabel = null;

			for (Event event : events) {
				if (event.getRegistration() != null && event.getRegistration().getEndDate() != null) {
					DateTime registrationEndDate = new DateTime(event.getRegistration().getEndDate());
					String label;
					// Thresholds are checked in order: an end date within 48 hours is soon (past
					// dates included), within 7 days this week, else later. E.g. 10 hours is soon,
					// 3 days this week, 10 days later.
					if (registrationEndDate.isBefore(DateTime.now().plusHours(SOON_HOURS_FROM_NOW))) {
						label = this.getString(R.string.common_soon);
					} else if (registrationEndDate.isBefore(DateTime.now().plusDays(THIS_WEEK_DAYS_FROM_NOW))) {
						label = this.getString(R.string.common_this_week);
					} else {
						label = this.getString(R.string.common_later);
					}

					// A header is added only when the label differs from the previous one, e.g.
					// soon, soon, this week gives [Soon, e1, e2, This week, e3]; unsorted input
					// can repeat a label.
					if (!label.equals(lastLabel)) {
						items.add(label);
						lastLabel = label;
					}
					items.add(event);
				}
			}
		} else {
			List<Event> todoItems = new ArrayList<>();
			List<Event> doneItems = new ArrayList<>();
			for (Event event : events) {
				if (event.getRegistration() != null && event.getRegistration().getEndDate() != null) {
					if (event.didRespond()) {
						doneItems.add(event);
					} else {
						todoItems.add(event);
					}
				}
			}

			// The to-do header is always added, even with no to-do events; the done header only
			// when at least one event is done.
			items.add(this.getString(R.string.common_to_do));
			items.addAll(todoItems);
			if (!doneItems.isEmpty()) {
				items.add(this.getString(R.string.common_done_title));
				items.addAll(doneItems);
			}
		}
	}

	private void didRespondEvent(Event event, boolean didRespond) {
		// set data

		if (events == null) {
			return;
		}
		// From is the last index of a row with the same id in the current list, matched
		// case-insensitively, or 0 if none matches.
		int from = 0;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if (item instanceof Event) {
				Event eventItem = (Event) item;
				if (eventItem.get_id().equalsIgnoreCase(event.get_id())) {
					from = i;
				}
			}
		}

		// Every stored event with a matching id is updated so the next rebuild sorts it into the
		// right section.
		for (Event oldEvent : events) {
			if (oldEvent.get_id().equalsIgnoreCase(event.get_id())) {
				oldEvent.setDidRespond(didRespond);
			}
		}

		// update view

		if (recyclerView.isComputingLayout()) {
			// While RecyclerView lays out, changes cannot be posted; events is already updated,
			// but items and the adapter keep the old order until the next rebuild.
			return;
		}
		// When the first event is done or the last done event moves back, the done header appears
		// or disappears as well. A single move cannot describe that, so a full reload is done.
		boolean hasDoneItemTitle = items.contains(getString(R.string.common_done_title));
		setupEvents();
		boolean hasDoneItemTitleNew = items.contains(getString(R.string.common_done_title));
		// E.g. events A, B, C with only C done give [To do, A, B, Done, C]; when A responds the
		// rebuild gives [To do, B, Done, A, C], so from is 1 and to is 3.
		int to = 0;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if (item instanceof Event) {
				Event eventItem = (Event) item;
				if (eventItem.get_id().equalsIgnoreCase(event.get_id())) {
					to = i;
				}
			}
		}

		// done section is new or gone now, reload all items
		if (hasDoneItemTitle != hasDoneItemTitleNew) {
			adapter.setItems(items, null, null);
		} else {
			adapter.setItems(items, from, to);
		}
	}

	/**
	 * Header row whose text is shown red when it equals the soon label and in the primary text
	 * colour otherwise.
	 */
	public static class HeaderTextView extends FrameLayout {

		private final TextView textView;

		public HeaderTextView(Context context) {
			this(context, null);
		}

		public HeaderTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.inflate(context, R.layout.header_text_view, this);
			this.textView = this.findViewById(R.id.text_view);
		}

		public void setText(CharSequence text) {
			this.textView.setText(text);
			int textColor;
			// text must not be null, since equals is called on it.
			if (text.equals(getResources().getString(R.string.common_soon))) {
				textColor = this.getResources().getColor(R.color.txtRed);
			} else {
				textColor = this.getResources().getColor(R.color.txtPrimary);
			}
			this.textView.setTextColor(textColor);
		}
	}
}
