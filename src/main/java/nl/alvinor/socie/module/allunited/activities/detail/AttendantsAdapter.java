package nl.alvinor.socie.module.allunited.activities.detail;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.ExpandableRecyclerViewAdapter;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.listeners.AttendantClickListener;

/**
 * Lists attendances in an expandable recycler list and passes a collapsed count of six to the
 * superclass. Positions where the superclass reports a view type above zero are left to it. Every
 * other position becomes an AttendanceView, bound to the shared activity and that position's
 * attendance. Row taps go to an optional AttendantClickListener. setActivity should be called
 * before rows bind, because each bind passes the activity held at that moment.
 */
public class AttendantsAdapter extends ExpandableRecyclerViewAdapter {

    /**
     * Returned by getItemViewType for every position where the superclass reports zero or less.
     */
    private static final int ATTENDANT_VIEW_TYPE = 1;
    private static final int COLLAPSED_MEMBERSHIP_COUNT = 6;

    private AllUnitedActivity activity;
    private AttendantClickListener onClickListener;

    public AttendantsAdapter() {
        super(COLLAPSED_MEMBERSHIP_COUNT);

    }

    public void setAttendants(AllUnitedActivityAttendance... attendants) {
        // Arrays.asList wraps the varargs array as a fixed-size list. Calling with no arguments
        // gives an empty list.
        setItems(Arrays.asList(attendants));
    }

    public void setActivity(AllUnitedActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ATTENDANT_VIEW_TYPE) {
            // The view is created in code without a parent, so layout params are set explicitly to
            // fill the width and wrap the height.
            final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            AttendanceView view = new AttendanceView(parent.getContext());
            RecyclerView.ViewHolder holder = new AttendanceViewHolder(view);
            holder.itemView.setLayoutParams(params);
            return holder;
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttendantsAdapter.AttendanceViewHolder) {
            // The cast assumes that any position bound as an attendance row holds an
            // AllUnitedActivityAttendance.
            final AllUnitedActivityAttendance attendance = (AllUnitedActivityAttendance) getItem(position);
            AttendantsAdapter.AttendanceViewHolder viewHolder = (AttendantsAdapter.AttendanceViewHolder) holder;
            viewHolder.view.setActivityAttendance(activity, attendance);
            // This replaces the row's own listener, which opens the membership, so taps go to the
            // adapter's listener instead. The comment button's performClick follows the same path.
            // The lambda is reattached on every bind so it captures the attendance now at this
            // position.
            viewHolder.view.setOnClickListener((_v) -> {
                this.onAttendantClick(attendance);
            });

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a superclass type of 0 is mapped to ATTENDANT_VIEW_TYPE (1), while any
        // positive type such as 2 is returned unchanged.
        int expandableViewType = super.getItemViewType(position);
        if (expandableViewType > 0) {
            return expandableViewType;
        } else {
            return ATTENDANT_VIEW_TYPE;
        }
    }

    public void onAttendantClick(AllUnitedActivityAttendance allUnitedActivityAttendance) {
        // Without a listener, a tap on a row is ignored.
        if (this.onClickListener != null) {
            this.onClickListener.onClick(allUnitedActivityAttendance);
        }
    }

    public void setOnClickListener(AttendantClickListener listener) {
        this.onClickListener = listener;
    }

    private static final class AttendanceViewHolder extends RecyclerView.ViewHolder {

        private final AttendanceView view;

        private AttendanceViewHolder(@NonNull AttendanceView view) {
            super(view);
            this.view = view;
        }
    }

}
