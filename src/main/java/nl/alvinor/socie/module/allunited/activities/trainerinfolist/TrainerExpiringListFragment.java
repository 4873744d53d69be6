/*
 * Variant of the attendance list that loads expiring attendances, renders rows with the EXPIRED
 * view type, and passes page 0 to the detail sheet.
 */
package nl.alvinor.socie.module.allunited.activities.trainerinfolist;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;

public class TrainerExpiringListFragment extends TrainerAttendanceListFragment {

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);
        // Set after super creates the adapter, before content arrives.
        trainerAttendanceInfoAdapter.setViewType(TrainerInfoType.EXPIRED);
    }

    @Override
    public void getAttendance(String moduleId, String activityId) {
        allUnitedActivityViewModel.getExpiringAttendances(moduleId, activityId).observe(this, this::updateContent);
    }

    public int getSelectedPageId() {
        return 0;
    }

}
