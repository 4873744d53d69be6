/*
 * Shows a confirmation sheet before a trainer hands in attendance. The activity's attendants are
 * split by trainer category into a present group and an absent group, and each group gets a
 * horizontal list and a count line. The constructor does all the work in order: it inflates the
 * layout, fills and binds the two groups in init, wires both buttons, then fills the header and
 * counts. Handing in only dismisses the sheet and calls the listener given to setOnSavedListener;
 * nothing is stored here.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;

public class TrainerSaveAttendanceListBottomSheet extends BottomSheetDialog {

    /**
     * Read-only source of the attendants and of the header content.
     */
    private final AllUnitedActivity activity;

    /**
     * Filled by initAttendances before init hands them to the adapters. An attendant whose
     * category is neither PRESENT nor ABSENT ends up in neither collection.
     */
    private final Collection<AllUnitedActivityAttendance> presentAttendances = new ArrayList<>();
    private final Collection<AllUnitedActivityAttendance> absentAttendances = new ArrayList<>();

    /**
     * Optional; while null, handing in only dismisses. Only the hand-in button calls it; the close
     * button does not.
     */
    private DialogInterface.OnDismissListener onSavedListener;

    public TrainerSaveAttendanceListBottomSheet(Context context, AllUnitedActivity activity) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        // The layout must be set before init and every findViewById call, or those lookups find no
        // views.
        setContentView(R.layout.trainer_save_attendance_bottom_sheet);
        this.activity = activity;

        // Runs after activity is assigned, because initAttendances iterates activity.attendants.
        init();
        findViewById(R.id.close_button).setOnClickListener(this::OnCloseClickListener);
        findViewById(R.id.hand_in_button).setOnClickListener(this::onHandInClickListener);

        // Runs after init so that updateCounts reads the already filled collections.
        updateView();
    }

    /**
     * The collections are never cleared, so calling init again appends every attendant a second
     * time.
     */
    public void init() {
        initAttendances();
        initPresentRecyclerView();
        initAbsentRecyclerView();
    }

    public void setOnSavedListener(DialogInterface.OnDismissListener onSavedListener) {
        this.onSavedListener = onSavedListener;
    }

    private void initAttendances() {
        for (AllUnitedActivityAttendance allUnitedActivityAttendance : activity.attendants) {
            // Enum constants are compared by identity; an attendant with a null or other category
            // falls through both branches.
            if (allUnitedActivityAttendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
                presentAttendances.add(allUnitedActivityAttendance);
            } else if (allUnitedActivityAttendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                absentAttendances.add(allUnitedActivityAttendance);
            }
        }
    }

    /**
     * A horizontal layout shows the present attendants as one row that scrolls sideways.
     */
    private void initPresentRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        SaveAttendantsAdapter adapter = new SaveAttendantsAdapter();
        adapter.setAttendances(presentAttendances);

        RecyclerView recyclerView = findViewById(R.id.present_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same setup as the present list, bound to the absent collection and the absent view.
     */
    private void initAbsentRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        SaveAttendantsAdapter adapter = new SaveAttendantsAdapter();
        adapter.setAttendances(absentAttendances);

        RecyclerView recyclerView = findViewById(R.id.absent_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void updateView() {
        updateHeader();
        updateCounts();
    }

    private void updateHeader() {
        ActivityHeaderView activityHeaderView = findViewById(R.id.header_view);
        activityHeaderView.setActivity(activity);
    }

    /**
     * Each group is handled on its own. An empty group hides its icon, count and list together
     * (GONE, so they take no space). Otherwise all three are shown and the count text is filled.
     */
    private void updateCounts() {
        TextView presentIconTextView = findViewById(R.id.present_icon_text_view);
        TextView presentCountTextView = findViewById(R.id.present_count_text_view);
        RecyclerView presentRecyclerView = findViewById(R.id.present_recycler_view);


        if (presentAttendances.isEmpty()) {
            presentIconTextView.setVisibility(View.GONE);
            presentCountTextView.setVisibility(View.GONE);
            presentRecyclerView.setVisibility(View.GONE);

        } else {
            // The size is passed as a String format argument; for example, 3 present attendants
            // put "3" into the present-count string.
            String presentCountString = getContext().getString(R.string.allunited_activities_number_present, String.valueOf(presentAttendances.size()));
            presentIconTextView.setVisibility(View.VISIBLE);
            presentCountTextView.setText(presentCountString);
            presentCountTextView.setVisibility(View.VISIBLE);
            presentRecyclerView.setVisibility(View.VISIBLE);
        }

        TextView absentIconTextView = findViewById(R.id.absent_icon_text_view);
        TextView absentCountTextView = findViewById(R.id.absent_count_text_view);
        RecyclerView absentRecyclerView = findViewById(R.id.absent_recycler_view);

        if (absentAttendances.isEmpty()) {
            absentIconTextView.setVisibility(View.GONE);
            absentCountTextView.setVisibility(View.GONE);
            absentRecyclerView.setVisibility(View.GONE);

        } else {
            String absentCountString = getContext().getString(R.string.allunited_activities_number_absent, String.valueOf(absentAttendances.size()));
            absentIconTextView.setVisibility(View.VISIBLE);
            absentCountTextView.setText(absentCountString);
            absentCountTextView.setVisibility(View.VISIBLE);
            absentRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back press and outside taps are blocked and the loading animation is shown. The sheet is
     * then dismissed at once, and the listener is called synchronously with this dialog.
     */
    private void onHandInClickListener(View view) {
        setCancelable(false);
        findViewById(R.id.loading_animation_view).setVisibility(View.VISIBLE);
        dismiss();

        if (onSavedListener != null) {
            onSavedListener.onDismiss(this);
        }
    }

    /**
     * Closes without notifying onSavedListener.
     */
    private void OnCloseClickListener(View view) {
        dismiss();
    }
}
