/*
 * Feeds a RecyclerView with a mixed list: String entries become header rows and every other entry
 * is cast to Event and shown in a WidgetEvent. The owner replaces the whole list through setItems,
 * which reports either a single move or a full change. When a row's presence changes, the bound
 * lambda recomputes the event's responded flag and calls didRespondChangedListener only if that
 * flag flipped, so the owner can regroup the list. showRegisterRemaining is read at bind time, so
 * set it before rows are bound.
 */
package nl.alvinor.socie.module.overview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.WidgetEvent;

public class ReportPresenceEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final static int TEXT_VIEW_VIEW_TYPE = 1;
	private final static int EVENT_WIDGET_VIEW_TYPE = 2;

	/**
	 * The adapter keeps its own list; setItems copies the caller's entries in, so later edits to
	 * the caller's list are not seen until setItems is called again.
	 */
	private final List<Object> items = new ArrayList<>();

	public boolean showRegisterRemaining = true;

	public DidRespondChangedListener didRespondChangedListener;

	/**
	 * A move is reported only when both from and to are non-null; the new list must then differ
	 * from the old one only by that single row moving, e.g. from 1 to 3. Otherwise every row is
	 * rebound.
	 */
	public void setItems(List<Object> newItems, Integer from, Integer to) {
		this.items.clear();
		this.items.addAll(newItems);
		if (from != null && to != null) {
			notifyItemMoved(from, to);
		} else {
			notifyDataSetChanged();
		}
	}

	@NonNull
	@Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == TEXT_VIEW_VIEW_TYPE) {
			ReportPresenceFragment.HeaderTextView view = new ReportPresenceFragment.HeaderTextView(parent.getContext());
			viewHolder = new HeaderTextViewHolder(view);
		} else {
			WidgetEvent view = new WidgetEvent(parent.getContext());
			viewHolder = new EventWidgetViewHolder(view);
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the full width and is as
		// tall as its content.
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
		viewHolder.itemView.setLayoutParams(layoutParams);
		return viewHolder;
	}

	@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		Object item = items.get(position);
		if (getItemViewType(position) == TEXT_VIEW_VIEW_TYPE) {
			String text = (String) item;
			((HeaderTextViewHolder) holder).widget.setText(text);
		} else {
			Event event = (Event) item;
			((EventWidgetViewHolder) holder).widget.updateContents(event, null, showRegisterRemaining);
			((EventWidgetViewHolder) holder).widget.onPresenceChangedListener = presence -> {
				boolean oldDidRespond = event.didRespond();
				boolean newDidRespond = false;
				// Only ABSENT or PRESENT, in any case, count as a response; any other value,
				// including null, clears the flag.
				if ("ABSENT".equalsIgnoreCase(presence) || "PRESENT".equalsIgnoreCase(presence)) {
					newDidRespond = true;
				}
				event.setDidRespond(newDidRespond);
				// The callback fires only on a flip, e.g. PRESENT to ABSENT keeps the flag true
				// and reports nothing.
				if (oldDidRespond != newDidRespond) {
					if (didRespondChangedListener != null) {
						didRespondChangedListener.onDidRespondChanged(event, newDidRespond);
					}
				}
			};
		}
	}

	@Override public int getItemViewType(int position) {
		int type = 0;
		// A position past the end keeps type 0, which onCreateViewHolder treats as an event row.
		if (position < items.size()) {
			Object item = items.get(position);
			if (item instanceof String) {
				type = TEXT_VIEW_VIEW_TYPE;
			} else {
				type = EVENT_WIDGET_VIEW_TYPE;
			}
		}
		return type;
	}

	@Override public int getItemCount() {
		return items.size();
	}

	public interface DidRespondChangedListener {
		void onDidRespondChanged(Event event, boolean didRespond);
	}

	public static class HeaderTextViewHolder extends RecyclerView.ViewHolder {
		private final ReportPresenceFragment.HeaderTextView widget;

		HeaderTextViewHolder(ReportPresenceFragment.HeaderTextView widget) {
			super(widget);
			this.widget = widget;
		}
	}

	public static class EventWidgetViewHolder extends RecyclerView.ViewHolder {
		private final WidgetEvent widget;

		EventWidgetViewHolder(WidgetEvent widget) {
			super(widget);
			this.widget = widget;
		}
	}
}
