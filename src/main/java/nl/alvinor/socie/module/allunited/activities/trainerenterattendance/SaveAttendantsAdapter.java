/*
 * Recycler adapter that lists attendances as SaveAttendantView items, each bound to the
 * attendance's appended membership. Items are created wrap-content wide and match-parent tall.
 * Clicks are delivered through onAttendantClick to an optional AttendantClickListener.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.listeners.AttendantClickListener;

public class SaveAttendantsAdapter extends CustomRecycleAdapter<AllUnitedActivityAttendance> {

    AttendantClickListener onAttendantClickListener;

    public void setAttendances(Collection<AllUnitedActivityAttendance> attendances) {
        // Copies the collection into a new ArrayList so setContent receives an indexable list in
        // the collection's iteration order.
        ArrayList<AllUnitedActivityAttendance> attendancesList = new ArrayList<>(attendances);
        setContent(attendancesList);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SaveAttendantView widget = new SaveAttendantView(parent.getContext());
        return new WidgetViewHolder<>(widget, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, final int position) {
        AllUnitedActivityAttendance attendance = getContent(position);
        AppendedMembership attendantMembership = attendance.appendedMembership;
        SaveAttendantView avatarView = (SaveAttendantView) holder.getWidget();
        // A null appendedMembership is passed on as is and shown as an unknown member.
        avatarView.setMembership(attendantMembership);
    }

    public void onAttendantClick(AllUnitedActivityAttendance attendance) {
        // Without a listener the click is ignored.
        if (onAttendantClickListener != null) {
            onAttendantClickListener.onClick(attendance);
        }
    }

    public void setOnAttendantClickListener(AttendantClickListener onAttendantClickListener) {
        this.onAttendantClickListener = onAttendantClickListener;
    }
}
