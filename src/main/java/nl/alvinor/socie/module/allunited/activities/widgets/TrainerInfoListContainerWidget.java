/*
 * Builds the lesson particularities summary: four rows, each an icon, a label and the attendances
 * in one category, shown through an avatars options adapter. The adapter is created in the
 * two-argument constructor and attached in initList, which runs the parent's list setup first and
 * then adds it with a divider. updateContent rebuilds every row from the filtered attendances on
 * each call, and the click listener is handed straight to the adapter.
 */
package nl.alvinor.socie.module.allunited.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.adapters.TrainerInfoAvatarsOptionsAdapter;
import nl.alvinor.socie.module.allunited.activities.helpers.AllUnitedActivityAttendanceHelper;
import nl.alvinor.socie.module.allunited.activities.listeners.TrainerInfoClickListener;
import nl.alvinor.socie.module.allunited.activities.models.TrainerInfoListItem;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.list.ContainerListWidget;
import nl.alvinor.socie.widget.list.GenericListWidget;

public class TrainerInfoListContainerWidget extends ContainerListWidget {

    private TrainerInfoAvatarsOptionsAdapter trainerInfoAvatarsOptionsAdapter;

    public TrainerInfoListContainerWidget(Context context) {
        super(context);
    }

    public TrainerInfoListContainerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter that initList, updateContent and setOnClickListener use is created here.
        trainerInfoAvatarsOptionsAdapter = new TrainerInfoAvatarsOptionsAdapter();
    }

    @Override
    public void initHeader(TextView titleTextView, TextView subTitleTextView) {
        titleTextView.setText(R.string.allunited_activities_particularities_lesson);
    }

    @Override
    public void initList(GenericListWidget listWidget) {
        // Parent setup runs first, so the adapter and divider set here are applied on top of it.
        super.initList(listWidget);

        listWidget.setAdapter(trainerInfoAvatarsOptionsAdapter);
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());
        listWidget.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void initBottomButton(Button btnBottom) {
        // This container never shows a bottom button.
        btnBottom.setVisibility(View.GONE);
    }

    /**
     * Starts hidden and stays hidden unless attendance may be marked.
     */
    public void updateContent(List<AllUnitedActivityAttendance> filteredAttendances, boolean canMarkAttendance) {
        this.setVisibility(View.GONE);
        if (canMarkAttendance) {
            // The four rows are always added in this order: points of attention, birthday, not on
            // camera, expiring membership. Each gets a fresh helper over the same filtered list,
            // and a row is added even when its category holds no attendances.
            ArrayList<TrainerInfoListItem> trainerInfoListItems = new ArrayList<>();

            trainerInfoListItems.add(
                    new TrainerInfoListItem(
                            R.string.fa_warning,
                            getResources().getString(R.string.allunited_activities_points_attention),
                            new AllUnitedActivityAttendanceHelper(filteredAttendances).getAttendancesWithTrainerInfo()
                    )
            );
            trainerInfoListItems.add(
                    new TrainerInfoListItem(
                            R.string.fa_birthday_cake,
                            getResources().getString(R.string.allunited_activities_birthday),
                            new AllUnitedActivityAttendanceHelper(filteredAttendances).getBirthdayAttendances()
                    )
            );
            trainerInfoListItems.add(
                    new TrainerInfoListItem(
                            R.string.fa_camera_slash,
                            getResources().getString(R.string.allunited_activities_not_on_camera),
                            new AllUnitedActivityAttendanceHelper(filteredAttendances).getBlockImageryAttendances()
                    )
            );
            trainerInfoListItems.add(
                    new TrainerInfoListItem(
                            R.string.fa_calendar_exclamation,
                            getResources().getString(R.string.allunited_activities_expiring_membership),
                            new AllUnitedActivityAttendanceHelper(filteredAttendances).getExpiringAttendances()
                    )
            );

            // Loading is cleared and the new rows handed to the adapter before the container
            // becomes visible.
            getListWidget().setLoading(false);
            trainerInfoAvatarsOptionsAdapter.setContent(trainerInfoListItems);
            this.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passes the listener to the adapter created in the two-argument constructor.
     */
    public void setOnClickListener(TrainerInfoClickListener trainerInfoClickListener) {
        trainerInfoAvatarsOptionsAdapter.setClickListener(trainerInfoClickListener);
    }


}
