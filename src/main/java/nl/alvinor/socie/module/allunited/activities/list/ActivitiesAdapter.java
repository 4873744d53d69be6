/*
 * Turns a list of activities into a flat RecyclerView list in which a day item comes before each
 * group of activities. setActivities replaces the whole list and rebuilds it through
 * getActivitiesWithDates. changeActivity swaps one activity in place by id. getItemViewType,
 * onCreateViewHolder and onBindViewHolder map each item to an ActivityView or a
 * WidgetEventDayHeader. getDateForPosition and getItem let the fragment find the day of any row
 * and read rows safely outside the list's range.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.events.WidgetEventDayHeader;

import org.joda.time.LocalDate;

public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ACTIVITY_VIEW_TYPE = 1;
    /**
     * Package-private so the fragment can pick out date rows for scrolling to today and for its
     * sticky header.
     */
    static final int DATE_VIEW_TYPE = 2;

    /**
     * The list the RecyclerView shows, with LocalDate and AllUnitedActivity objects mixed in
     * display order; positions refer to this list.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Holds the last array given to setActivities, which updateItems rebuilds the mixed list from.
     */
    private final List<AllUnitedActivity> activities = new ArrayList<>();
    private final String moduleId;

    // Inserts a date item before the first activity of each later day
    private static List<Object> getActivitiesWithDates(Iterable<AllUnitedActivity> activitys) {
        List<Object> items = new ArrayList<>();
        AllUnitedActivity previousActivity = null;

        for (AllUnitedActivity activity : activitys) {
            LocalDate date = activity.getBeginDate().toLocalDate();

            // A date is added only when the day moves forward, so an activity dated earlier than
            // the one before it stays under the previous header. For example, a Mon, Mon, Tue
            // input gives [Mon, A1, A2, Tue, A3].
            if (previousActivity != null) {
                if (date.isAfter(previousActivity.getBeginDate().toLocalDate())) {
                    items.add(date);
                }
            } else {
                items.add(date);
            }
            items.add(activity);
            previousActivity = activity;
        }

        return items;
    }

    /**
     * Replaces everything and redraws the whole list; an empty array leaves zero items.
     */
    public void setActivities(AllUnitedActivity... activitys) {
        activities.clear();
        activities.addAll(Arrays.asList(activitys));
        updateItems();
        notifyDataSetChanged();
    }

    private void updateItems() {
        items.clear();
        List<Object> eventsWithDates = getActivitiesWithDates(activities);
        items.addAll(eventsWithDates);
    }

    /**
     * Scans the mixed list for the first activity whose id matches, ignoring case, swaps in the
     * new object and redraws just that row. If no id matches, nothing changes and no notification
     * is sent.
     */
    public void changeActivity(AllUnitedActivity activity) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof AllUnitedActivity) {
                AllUnitedActivity tempAct = (AllUnitedActivity) item;
                if (tempAct.id.equalsIgnoreCase(activity.id)) {
                    items.set(i, activity);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case ACTIVITY_VIEW_TYPE:
                ActivityView view = new ActivityView(parent.getContext(), moduleId);
                viewHolder = new ActivityViewHolder(view);
                break;
            case DATE_VIEW_TYPE:
                WidgetEventDayHeader header = new WidgetEventDayHeader(parent.getContext());
                viewHolder = new DateViewHolder(header);
                break;
            default:
                ActivitiesLoadingView viewDefault = new ActivitiesLoadingView(parent.getContext());
                viewHolder = new ActivitiesLoadingViewHolder(viewDefault);
                break;
        }

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // The row is filled only when the holder and the item have matching types; on a mismatch
        // the holder keeps its old content.
        if (holder instanceof ActivityViewHolder && item instanceof AllUnitedActivity) {
            AllUnitedActivity activity = (AllUnitedActivity) item;
            ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
            activityViewHolder.view.setActivity(activity);
        } else if (holder instanceof DateViewHolder && item instanceof LocalDate) {
            LocalDate date = (LocalDate) item;
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.view.setDate(date.toDateTimeAtStartOfDay());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an activity is reported as a date row, because the list holds only
        // those two kinds.
        Object item = items.get(position);
        if (item instanceof AllUnitedActivity) {
            return ACTIVITY_VIEW_TYPE;
        }

        return DATE_VIEW_TYPE;
    }

    /**
     * Walks back from the position to the nearest date item, which is the position itself when
     * that row is a date. With [D1, A, A, D2, A], position 2 gives D1 and position 3 gives D2. The
     * position must be below getItemCount, and null comes back only when no date item is found at
     * or above it.
     */
    public LocalDate getDateForPosition(int position) {
        for (int i = position; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof LocalDate) {
                return (LocalDate) item;
            }
        }

        return null;
    }

    /**
     * Returns null outside 0 to size minus 1, so a caller can pass -1 or a stale index without an
     * exception.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    private static final class DateViewHolder extends RecyclerView.ViewHolder {

        private final WidgetEventDayHeader view;

        private DateViewHolder(WidgetEventDayHeader view) {
            super(view);
            this.view = view;
        }
    }

    private static final class ActivityViewHolder extends RecyclerView.ViewHolder {

        private final ActivityView view;

        private ActivityViewHolder(ActivityView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class ActivitiesLoadingViewHolder extends RecyclerView.ViewHolder {

        private ActivitiesLoadingViewHolder(ActivitiesLoadingView view) {
            super(view);
        }
    }

    public ActivitiesAdapter(String moduleId) {
        super();
        this.moduleId = moduleId;
    }
}
