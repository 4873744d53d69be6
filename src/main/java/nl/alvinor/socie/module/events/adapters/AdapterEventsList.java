/*
 * Shows a flat day list where row i draws on the same index of three parallel lists: displayDates
 * gives its date, events its event and allUnitedShifts its shift. A row is an event when events
 * holds a non-null entry at i, otherwise a shift when the shift list does, and otherwise a day
 * header. A header looks at the next row to decide whether its day is empty. The row count is the
 * longer of the event and shift lists, and rows past the end of displayDates are left unbound, so
 * displayDates should be at least that long.
 */
package nl.alvinor.socie.module.events.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.module.allunited_shifts.widgets.WidgetShift;
import nl.alvinor.socie.module.events.WidgetEvent;
import nl.alvinor.socie.module.events.WidgetEventDayHeader;

import org.joda.time.DateTime;

public class AdapterEventsList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Variables

    private List<Event> events;

    /**
     * Entry i is the date shown or passed on for row i, whatever kind of row it is.
     */
    private List<DateTime> displayDates;
    private List<AllUnitedShift> allUnitedShifts;

    private String moduleId;
    private static final int VIEW_TYPE_EVENT = 1;
    private static final int VIEW_TYPE_DAY_HEADER = 2;
    private static final int VIEW_TYPE_SHIFT = 3;
    /**
     * Read on each event bind, so a change reaches only rows bound after it.
     */
    private boolean showCalendars = true;

    // Constructors
    public AdapterEventsList(List<DateTime> displayDates, List<Event> events, List<AllUnitedShift> allUnitedShifts) {
        this.displayDates = displayDates;
        this.events = events;
        this.allUnitedShifts = allUnitedShifts;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    // Overridden methods

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row kind fills the list's width and wraps its height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        if (viewType == VIEW_TYPE_DAY_HEADER) {
            WidgetEventDayHeader header = new WidgetEventDayHeader(parent.getContext());
            header.setLayoutParams(params);
            return new WidgetEventDayHeaderViewHolder(header);
        } else if (viewType == VIEW_TYPE_SHIFT) {
            WidgetShift shift = new WidgetShift(parent.getContext());
            shift.setLayoutParams(params);
            return new WidgetShiftViewHolder(shift);
        } else {
            WidgetEvent widget = new WidgetEvent(parent.getContext());
            widget.setLayoutParams(params);
            return new WidgetEventViewHolder(widget);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A position beyond displayDates, or one with a null date, is skipped, so a recycled
        // holder keeps what it showed before.
        if (displayDates == null || position >= displayDates.size())
            return;

        DateTime displayDate = displayDates.get(position);
        if (displayDate == null)
            return;

        if (holder instanceof WidgetEventViewHolder && events != null) {

            if (position < events.size()) {
                Event event = events.get(position);
                if (event != null) {
                    ((WidgetEventViewHolder) holder).widget.setShowCalendar(showCalendars);
                    ((WidgetEventViewHolder) holder).widget.updateContents(event, displayDate, false);
                }
            }

        } else if (holder instanceof WidgetEventDayHeaderViewHolder) {
            ((WidgetEventDayHeaderViewHolder) holder).widget.setDate(displayDate);

            // The header's day counts as empty unless the row right after it holds an event or a
            // shift. For example, with events [null, e1] and no shifts, row 0 is a header and row
            // 1 holds e1, so the header is not shown as blank.
            boolean displayBlankDay = true;
            int eventPosition = position + 1;
            if (events != null && eventPosition < events.size()) {
                Event event = events.get(eventPosition);
                if (event != null)
                    displayBlankDay = false;
            }

            // A shift in the next row is also passed to the header widget.
            if (allUnitedShifts != null && eventPosition < allUnitedShifts.size()) {
                AllUnitedShift shift = allUnitedShifts.get(eventPosition);
                if (shift != null) {
                    ((WidgetEventDayHeaderViewHolder) holder).widget.setShift(shift);
                    displayBlankDay = false;
                }
            }

            ((WidgetEventDayHeaderViewHolder) holder).widget.setNoEvents(displayBlankDay);

        } else if (holder instanceof WidgetShiftViewHolder) {

            if (allUnitedShifts != null && position < allUnitedShifts.size()) {
                AllUnitedShift shift = allUnitedShifts.get(position);
                if (shift != null)
                    ((WidgetShiftViewHolder) holder).widget.updateContents(moduleId, shift);

            }

        }
    }

    @Override
    public int getItemCount() {
        // Events and shifts share positions, so the longer list sets the count. For example, 5
        // events and 3 shifts give 5 rows.
        return Math.max(events.size(), allUnitedShifts.size());
    }

    @Override
    public int getItemViewType(int position) {
        // An event wins over a shift at the same position.
        if (events != null && position < events.size()) {
            Event event = events.get(position);
            if (event != null)
                return VIEW_TYPE_EVENT;
        }

        if (allUnitedShifts != null && position < allUnitedShifts.size()) {
            AllUnitedShift shift = allUnitedShifts.get(position);
            if (shift != null)
                return VIEW_TYPE_SHIFT;
        }

        // A position with nulls, or beyond both lists, becomes a header.
        return VIEW_TYPE_DAY_HEADER;
    }

    public void setShowCalendars(boolean showCalendars) {
        this.showCalendars = showCalendars;
    }

    // Private classes
    private  static class WidgetEventViewHolder extends RecyclerView.ViewHolder {

        private WidgetEvent widget;

        public WidgetEventViewHolder(WidgetEvent widget) {
            super(widget);

            this.widget = widget;
        }
    }

    private  static class WidgetShiftViewHolder extends RecyclerView.ViewHolder {

        private WidgetShift widget;

        public WidgetShiftViewHolder(WidgetShift widget) {
            super(widget);

            this.widget = widget;
        }
    }

    private static class WidgetEventDayHeaderViewHolder extends RecyclerView.ViewHolder {

        private WidgetEventDayHeader widget;

        public WidgetEventDayHeaderViewHolder(WidgetEventDayHeader widget) {
            super(widget);

            this.widget = widget;
        }
    }
}
