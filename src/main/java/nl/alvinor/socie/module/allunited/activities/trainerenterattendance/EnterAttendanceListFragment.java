package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.allunited.activities.attendancedetail.AttendanceDetailBottomSheet;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityViewModel;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen sheet in which the trainer marks every attendant of an activity present or absent
 * and then hands the list in. The marks are made on the shared activity; handing in sends them
 * all at once, while closing without handing in reloads the activity to drop them.
 */
public class EnterAttendanceListFragment extends AbstractBottomSheetFullScreen {

    private AttendanceIdWrapper idWrapper;
    private AllUnitedActivityViewModel activityViewModel;
    private AllUnitedActivity activity;
    /**
     * Set on hand-in so onDismiss does not reload the activity and throw away the marks being
     * sent.
     */
    private boolean handedIn;

    private BottomSheetToolbar toolbar;
    private ActivityHeaderView headerView;
    private View loadingAnimationView;
    private RecyclerView recyclerView;

    /**
     * The only way to give the fragment the ids it reads in onViewCreated.
     */
    public static EnterAttendanceListFragment newInstance(AttendanceIdWrapper idWrapper) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);

        EnterAttendanceListFragment fragment = new EnterAttendanceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is not used; this layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.enter_attendance_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when the fragment was not created through newInstance.
        idWrapper = (AttendanceIdWrapper) requireArguments().getSerializable("idWrapper");
        activityViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(AllUnitedActivityViewModel.class, AllUnitedActivityRepository.class);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.allunited_activities_enter_attendance_list);
        toolbar.setLeftText(R.string.common_close);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightText(R.string.allunited_activities_hand_in);
        toolbar.setRightOnClickListener(v -> openHandIn());
        // Hand-in stays off until an activity with at least one attendant arrives.
        toolbar.setRightEnabled(false);

        headerView = view.findViewById(R.id.header_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Observed with the view lifecycle, so updates stop once the view is destroyed.
        activityViewModel.getActivity(idWrapper.getModuleId(), idWrapper.getActivityId()).observe(getViewLifecycleOwner(), this::updateContent);
    }

    /**
     * Only the activity this sheet was opened for is shown; the view model holds one activity at a
     * time.
     */
    private void updateContent(AllUnitedActivity activity) {
        if (activity == null || activity.id == null || !activity.id.equals(idWrapper.getActivityId())) {
            return;
        }
        this.activity = activity;
        loadingAnimationView.setVisibility(View.GONE);
        headerView.setActivity(activity);

        // A new adapter on each update, so the list always reflects the latest activity object.
        AttendantsAdapter adapter = new AttendantsAdapter(activity) {
            @Override
            void onAttendantClick(AllUnitedActivityAttendance attendance) {
                openAttendance(attendance);
            }

            @Override
            void onChangesMade() {
                madeChanges();
            }
        };
        if (activity.attendants != null) {
            adapter.setAttendants(activity.attendants);
        }
        recyclerView.setAdapter(adapter);
        // Hand-in needs at least one attendant; a null or empty list keeps it off.
        toolbar.setRightEnabled(activity.attendants != null && activity.attendants.length > 0);
    }

    /**
     * The detail sheet works on the same activity and does not save by itself; the hand-in sends
     * its changes along.
     */
    private void openAttendance(AllUnitedActivityAttendance attendance) {
        // The detail sheet needs the attendance id as well as the module and activity ids.
        AttendanceIdWrapper attendanceIdWrapper = new AttendanceIdWrapper(idWrapper.getModuleId(), idWrapper.getActivityId(), attendance.getAttendanceId());
        // The same activity object is passed, so marks made in the detail sheet are visible here.
        AttendanceDetailBottomSheet.getInstance(attendanceIdWrapper, activity, false)
                .show(getChildFragmentManager(), "DETAIL_ATTENDANCE_SHEET");
    }

    private void openHandIn() {
        // Nothing to hand in before the activity has loaded.
        if (activity == null) return;

        TrainerSaveAttendanceListBottomSheet sheet = new TrainerSaveAttendanceListBottomSheet(requireContext(), activity);
        // The sheet only confirms; handIn does the sending.
        sheet.setOnSavedListener(dialog -> handIn());
        sheet.show();
    }

    private void handIn() {
        // Set before sending, so a dismiss during the request does not trigger the reload in
        // onDismiss.
        handedIn = true;
        // Close and hand-in are both disabled so the list is not sent twice or closed while
        // sending.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
        loadingAnimationView.setVisibility(View.VISIBLE);

        // The view model reloads the activity once the list is in, which also refreshes the
        // activity screen behind this sheet.
        activityViewModel.registerAllUnitedActivityMany(idWrapper.getModuleId(), activity)
                .observe(getViewLifecycleOwner(), saved -> dismissAllowingStateLoss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Marks that were not handed in were made on the shared activity, so it is loaded again.
        if (!handedIn && isChangesMade() && activityViewModel != null) {
            activityViewModel.getActivity(idWrapper.getModuleId(), idWrapper.getActivityId(), true);
        }
    }
}
