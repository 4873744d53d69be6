/*
 * Bottom sheet for one attendee of an activity: an EnterAttendanceView on top and a two-page pager
 * below, with this-lesson and general info fragments. The getInstance factories pack the ids, an
 * optional start page, an optional activity and the save flag into the arguments, and
 * onViewCreated reads them. onViewCreated then shows the given activity or loads it through
 * AllUnitedActivityViewModel. Each activity update looks up the attendance, refreshes the
 * attendance view and page titles, and passes the attendance to
 * AllUnitedActivityAttendanceViewModel. Listeners and pages are set up in onStart, after the views
 * exist.
 */
package nl.alvinor.socie.module.allunited.activities.attendancedetail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.base.ViewPagerData;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.reponse.NoContentResponse;
import nl.alvinor.socie.module.allunited.activities.helpers.AllUnitedActivityAttendanceHelper;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.module.allunited.activities.trainerenterattendance.EnterAttendanceView;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityAttendanceViewModel;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityViewModel;
import nl.alvinor.socie.widget.SocieViewPagerWidget;

public class AttendanceDetailBottomSheet extends BottomSheetDialogFragment {

    EnterAttendanceView enterAttendanceView;
    SocieViewPagerWidget socieViewPagerWidget;
    /**
     * Index of the page opened first: 0 is this lesson and 1 is general, in the order initPages
     * adds them.
     */
    int selectedPage;
    AttendanceIdWrapper idWrapper;
    AllUnitedActivity activity;
    ArrayList<ViewPagerData> viewPagerData;
    /**
     * When false, changes in the attendance view are not saved from this sheet.
     */
    boolean saveOnButtonPress;

    AllUnitedActivityAttendanceViewModel attendanceViewModel;
    AllUnitedActivityViewModel allUnitedActivityViewModel;
    /**
     * The attendance that idWrapper points at inside activity; it is null until an activity has
     * arrived.
     */
    AllUnitedActivityAttendance attendance;


    /**
     * Leaves out selectedPage, so readBundle opens page 0.
     */
    public static AttendanceDetailBottomSheet getInstance(AttendanceIdWrapper idWrapper, boolean saveOnButtonPress) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);
        bundle.putBoolean("saveOnButtonPress", saveOnButtonPress);

        return getInstance(bundle);
    }

    public static AttendanceDetailBottomSheet getInstance(AttendanceIdWrapper idWrapper, int selectedPage, boolean saveOnButtonPress) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);
        bundle.putInt("selectedPage", selectedPage);
        bundle.putBoolean("saveOnButtonPress", saveOnButtonPress);

        return getInstance(bundle);
    }

    /**
     * Passing the activity lets the sheet show it straight away instead of loading it first.
     */
    public static AttendanceDetailBottomSheet getInstance(AttendanceIdWrapper idWrapper, AllUnitedActivity activity, boolean saveOnButtonPress) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);
        bundle.putSerializable("activity", activity);
        bundle.putBoolean("saveOnButtonPress", saveOnButtonPress);

        return getInstance(bundle);
    }

    /**
     * Arguments go through setArguments, so they can be read again in onViewCreated when the
     * fragment is recreated.
     */
    public static AttendanceDetailBottomSheet getInstance(Bundle bundle) {
        AttendanceDetailBottomSheet attendanceDetailBottomSheet = new AttendanceDetailBottomSheet();
        attendanceDetailBottomSheet.setArguments(bundle);

        return attendanceDetailBottomSheet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The result of super is discarded and the sheet inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.attendance_detail_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enterAttendanceView = view.findViewById(R.id.attendance_view);
        socieViewPagerWidget = view.findViewById(R.id.socie_view_pager);

        // Both view models come from the same provider and repository;
        // CurrentEventAttendanceInfoFragment fetches AllUnitedActivityAttendanceViewModel the same
        // way.
        allUnitedActivityViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AllUnitedActivityViewModel.class, AllUnitedActivityRepository.class);
        attendanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AllUnitedActivityAttendanceViewModel.class, AllUnitedActivityRepository.class);

        // Arguments must be read first, because the branch below depends on whether an activity
        // was passed in.
        readBundle(getArguments());
        if (activity == null) {
            getAttendance();
        } else {
            updateContent(activity);
        }
    }

    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            idWrapper = (AttendanceIdWrapper) bundle.getSerializable("idWrapper");
            selectedPage = bundle.getInt("selectedPage", 0);
            // Missing keys fall back to page 0 and saving on, and a missing activity reads as
            // null.
            saveOnButtonPress = bundle.getBoolean("saveOnButtonPress", true);
            activity = (AllUnitedActivity) bundle.getSerializable("activity");
        }
    }

    public void getAttendance() {
        if (idWrapper != null) {
            // Each activity emitted runs updateContent(AllUnitedActivity) with this sheet as
            // lifecycle owner; without idWrapper nothing is loaded.
            allUnitedActivityViewModel.getActivity(idWrapper.getModuleId(), idWrapper.getActivityId()).observe(this, this::updateContent);
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so listeners and pages are rebuilt and the page titles lose their
        // counts until the next update.
        init();
    }

    public void init() {
        initAttendanceView(enterAttendanceView);
        initPages(socieViewPagerWidget);
    }

    public void initAttendanceView(EnterAttendanceView attendanceView) {
        attendanceView.setOnAttendanceViewChange(this::onAttendanceViewChange);
        attendanceView.setOnClickListener(this::onAttendanceViewClick);
        attendanceView.setCommentButtonVisible(false);
    }

    public void initPages(SocieViewPagerWidget socieViewPagerWidget) {
        viewPagerData = new ArrayList<>();
        socieViewPagerWidget.setParentFragment(this);

        // Both pages get the same idWrapper, so they resolve the same attendance.
        viewPagerData.add(new ViewPagerData(getString(R.string.allunited_activities_this_lesson), CurrentEventAttendanceInfoFragment.getInstance(idWrapper)));
        viewPagerData.add(new ViewPagerData(getString(R.string.common_general), GeneralEventAttendanceInfoFragment.getInstance(idWrapper)));

        socieViewPagerWidget.setPages(viewPagerData);
        socieViewPagerWidget.setSelectedPage(selectedPage);
    }

    public void updatePages(AllUnitedActivityAttendance attendance) {
        // The size check means initPages has already run; when the activity came in the arguments,
        // the first update happens in onViewCreated before onStart, so no counts are added then.
        if (viewPagerData != null && viewPagerData.size() == 2) {
            // The count is appended to the translated title, so a trainer info count of 3 gives
            // the this-lesson title followed by " (3)".
            String thisLessonTitle = String.format(getString(R.string.allunited_activities_this_lesson) + " (%d)", attendance.getTrainerInfoCount());
            String generalTitle = String.format(getString(R.string.common_general) + " (%d)", attendance.getLessonInfoCount());
            viewPagerData.get(0).setLabel(thisLessonTitle);
            viewPagerData.get(1).setLabel(generalTitle);
            socieViewPagerWidget.setPages(viewPagerData);

        }
    }

    public void updateContent(AllUnitedActivityAttendance attendance) {
        // Reads the field, which updateContent(AllUnitedActivity) sets just before calling in.
        updatePages(this.attendance);
        attendanceViewModel.setAttendance(attendance);
    }

    public void updateContent(AllUnitedActivity activity) {
        if (activity != null) {
            this.activity = activity;
            // idWrapper must be non-null here, because the attendance is looked up by its
            // attendance id.
            this.attendance = AllUnitedActivityAttendanceHelper.getAttendance(activity, idWrapper.getAttendanceId());
            // The attendance view gets the activity and attendance before the pages and the view
            // model are updated.
            enterAttendanceView.setActivityAttendance(activity, attendance);
            updateContent(this.attendance);
        }
    }

    // Event handlers.
    public void onAttendanceViewClick(View view) {
        Bundle bundle = new Bundle();
        // Needs an attendance with an appended membership; tapping before the data has loaded
        // does nothing.
        if (attendance == null || attendance.appendedMembership == null) {
            return;
        }
        bundle.putString("membership_id", attendance.appendedMembership._id);
        NavigationHelper.navigate(getContext(), R.id.membership_fragment, bundle);
        // The sheet closes once it has navigated to the membership screen.
        this.dismiss();
    }

    public void onAttendanceViewChange() {
        // Saves only once an attendance is loaded and saveOnButtonPress is set; otherwise changes
        // stay in the view.
        if (attendance != null && attendanceViewModel != null && saveOnButtonPress) {
            // After saveRegister answers, switchMap swaps in a new getActivity call with true as
            // third argument. Each activity it emits goes to updateContent, so the sheet shows the
            // state after the save.
            Transformations.switchMap(
                    attendanceViewModel.saveRegister(idWrapper.getModuleId(), idWrapper.getActivityId()), (Function1<NoContentResponse, LiveData<AllUnitedActivity>>) response ->
                            allUnitedActivityViewModel.getActivity(idWrapper.getModuleId(), idWrapper.getActivityId(), true)).observe(AttendanceDetailBottomSheet.this, this::updateContent);
        }
    }
}
