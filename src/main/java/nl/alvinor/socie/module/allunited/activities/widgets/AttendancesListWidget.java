/*
 * Presents an activity's attendee list inside a container list with a header, a divider-decorated
 * vertical list and a bottom button. initList creates the adapter that setAttendanceClickListener
 * and updateContent both work through, so those calls depend on initList having run. updateContent
 * passes the activity and its attendants to the adapter, picks the subtitle from the trainer's
 * fill-in state, and decides whether the widget and its bottom button are visible.
 */
package nl.alvinor.socie.module.allunited.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.detail.AttendantsAdapter;
import nl.alvinor.socie.module.allunited.activities.listeners.AttendantClickListener;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.list.ContainerListWidget;
import nl.alvinor.socie.widget.list.GenericListWidget;

public class AttendancesListWidget extends ContainerListWidget {

    private AttendantsAdapter attendantsAdapter;

    public AttendancesListWidget(Context context) {
        this(context, null);
    }

    public AttendancesListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initHeader(TextView titleTextView, TextView subTitleTextView) {
        titleTextView.setText(R.string.allunited_activities_attendees);
        subTitleTextView.setText(R.string.allunited_activities_attendees_registered);
    }

    @Override
    public void initList(GenericListWidget listWidget) {
        attendantsAdapter = new AttendantsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        SocieDividerDecoration societDividerDecoration = new SocieDividerDecoration(getContext());
        listWidget.setLayoutManager(layoutManager);
        listWidget.setAdapter(attendantsAdapter);
        listWidget.addItemDecoration(societDividerDecoration);
    }

    @Override
    public void initBottomButton(Button btnBottom) {
        btnBottom.setVisibility(VISIBLE);
        btnBottom.setText(R.string.allunited_activities_edit_attendance_list);
    }

    /**
     * Needs initList to have run, since the adapter is only created there.
     */
    public void setAttendanceClickListener(AttendantClickListener listener) {
        attendantsAdapter.setOnClickListener(listener);
    }

    /**
     * Does nothing when the adapter or activity is missing, leaving visibility and loading state
     * as they were.
     */
    public void updateContent(AllUnitedActivity activity, boolean canMarkAttendance) {
        if (attendantsAdapter != null && activity != null) {
            attendantsAdapter.setActivity(activity);
            if (canMarkAttendance) {
                setVisibility(View.VISIBLE);
                if (ActivitiesHelper.hasTrainerFilledIn(activity)) {
                    setSubTitleText(R.string.allunited_activities_attendant_status);
                } else {
                    // Until the trainer has filled in, the subtitle counts trainer registrations
                    // against all attendants; with 3 registered by the trainer out of 12
                    // attendants, the resource is formatted with "3" and "12".
                    String registeredByTrainer = String.valueOf(ActivitiesHelper.getRegisteredByTrainerCount(activity));
                    String attendants = String.valueOf(activity.attendants.length);
                    String attendantsString = getResources().getString(R.string.allunited_activities_attendees_registered, registeredByTrainer, attendants);
                    setSubTitleText(attendantsString);
                }
                // Attendants reach the adapter only when attendance may be marked; otherwise the
                // adapter receives just the activity.
                attendantsAdapter.setAttendants(activity.attendants);
            } else {
                setVisibility(View.GONE);
            }

            // Evaluated even when the widget is hidden: the button shows only while trainer
            // registration is open and the trainer has filled in.
            setBottomButtonVisible(activity.isTrainerRegistrationOpen && ActivitiesHelper.hasTrainerFilledIn(activity));
            getGenericListWidget().setLoading(false);
        }
    }
}
