/*
 * Recycler adapter that shows one EnterAttendanceView for each attendance of a single activity.
 * Each created view is an anonymous subclass whose onChangesMade forwards to the adapter's own
 * hook, and each bound view's click goes to onAttendantClick. Both hooks are empty here and are
 * meant to be overridden by a subclass.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.view.ViewGroup;

import java.util.Arrays;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;

public class AttendantsAdapter extends CustomRecycleAdapter<AllUnitedActivityAttendance> {

    private final AllUnitedActivity activity;

    public AttendantsAdapter(AllUnitedActivity activity) {
        this.activity = activity;
    }

    public void setAttendants(AllUnitedActivityAttendance... attendants) {
        // Arrays.asList gives a fixed-size list view backed by the varargs array.
        setContent(Arrays.asList(attendants));
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EnterAttendanceView widget = new EnterAttendanceView(parent.getContext()) {
            @Override
            void onChangesMade() {
                AttendantsAdapter.this.onChangesMade();
            }
        };
        return new WidgetViewHolder<>(widget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
        AllUnitedActivityAttendance attendance = getContent(position);
        EnterAttendanceView header = (EnterAttendanceView) holder.getWidget();
        header.setActivityAttendance(activity, attendance);
        // The listener is replaced on every bind, so a recycled view reports the attendance at its
        // current position.
        header.setOnClickListener(v -> onAttendantClick(attendance));
    }

    void onAttendantClick(AllUnitedActivityAttendance attendance) {
        // Can be overwritten
    }

    void onChangesMade() {}

}
