/*
 * Variant of the attendance list that loads block-imagery attendances, renders rows with the
 * NO_PICTURE view type, and passes page 1 to the detail sheet, the same value as the base list.
 */
package nl.alvinor.socie.module.allunited.activities.trainerinfolist;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;

public class TrainerNoPictureListFragment extends TrainerAttendanceListFragment {

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);
        // Set after super creates the adapter, before any content arrives.
        trainerAttendanceInfoAdapter.setViewType(TrainerInfoType.NO_PICTURE);
    }

    @Override
    public void getAttendance(String moduleId, String activityId) {
        allUnitedActivityViewModel.getBlockImageryAttendances(moduleId, activityId).observe(this, this::updateContent);
    }

    public int getSelectedPageId() {
        return 1;
    }

}
