/*
 * Lists an activity's attendances that carry trainer info and opens a detail sheet for a tapped
 * one. Once the view exists it gets the shared view model, reads moduleId and activityId from the
 * arguments and, if both are set, observes the query result. Each result refills the adapter and
 * updates the loading and empty states. Subclasses keep this flow and override only the query, the
 * adapter view type and getSelectedPageId, which is forwarded to the detail sheet.
 */
package nl.alvinor.socie.module.allunited.activities.trainerinfolist;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.fragment.base.list.AbstractListFragment;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.adapters.TrainerAttendanceInfoAdapter;
import nl.alvinor.socie.module.allunited.activities.attendancedetail.AttendanceDetailBottomSheet;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityViewModel;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class TrainerAttendanceListFragment extends AbstractListFragment {

    /**
     * Protected so subclasses can run their own view-model queries.
     */
    protected AllUnitedActivityViewModel allUnitedActivityViewModel;

    /**
     * Created in initRecycleView; subclasses set its view type right after calling super.
     */
    protected TrainerAttendanceInfoAdapter trainerAttendanceInfoAdapter;
    private String moduleId;
    private String activityId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched before getAttendance runs, since the query goes through it.
        allUnitedActivityViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AllUnitedActivityViewModel.class, AllUnitedActivityRepository.class);

        readBundle(getArguments());
        getAttendance();
    }

    /**
     * A missing bundle leaves both ids null, so getAttendance() loads nothing.
     */
    protected void readBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        moduleId = bundle.getString("moduleId");
        activityId = bundle.getString("activityId");
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // The list is shown without the base class toolbar.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);

        trainerAttendanceInfoAdapter = new TrainerAttendanceInfoAdapter();
        trainerAttendanceInfoAdapter.setClickListener(this::onAttendanceWidgetClick);
        recyclerView.setAdapter(trainerAttendanceInfoAdapter);

        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    private void getAttendance() {
        // No query is made unless both ids came from the arguments.
        if (moduleId == null || activityId == null) {
            return;
        }

        getAttendance(moduleId, activityId);
    }

    public void getAttendance(String moduleId, String activityId) {
        // Every value the view model emits goes to updateContent, with this fragment passed as the
        // observer's owner.
        allUnitedActivityViewModel.getAttendancesWithTrainerInfo(moduleId, activityId).observe(this, this::updateContent);
    }

    /**
     * A null list hides the no-results view, and an empty list shows it; in both cases loading is
     * turned off.
     */
    public void updateContent(List<AllUnitedActivityAttendance> attendances) {
        trainerAttendanceInfoAdapter.setContent(attendances);
        setLoading(false);
        setNoResultsVisible(attendances != null && attendances.isEmpty());
    }

    public void onAttendanceWidgetClick(AllUnitedActivityAttendance attendance) {

        // A parent is required, because the detail sheet is shown through the parent's parent
        // fragment manager.
        if (getParentFragment() == null) {
            return;
        }

        // The enclosing info-list sheet is dismissed first, so the detail sheet takes its place.
        if (getParentFragment() instanceof TrainerInfoListBottomSheet) {
            ((TrainerInfoListBottomSheet) getParentFragment()).dismiss();
        }

        // Combines the ids from the arguments with the tapped attendance's id.
        AttendanceIdWrapper attendanceIdWrapper = new AttendanceIdWrapper(moduleId, activityId, attendance.getAttendanceId());
        AttendanceDetailBottomSheet.getInstance(
                        attendanceIdWrapper,
                        getSelectedPageId(),
                        true
                )
                .show(getParentFragment().getParentFragmentManager(),
                        "DETAIL_ATTENDANCE_SHEET"
                );


    }

    public int getSelectedPageId() {
        return 1;
    }
}
