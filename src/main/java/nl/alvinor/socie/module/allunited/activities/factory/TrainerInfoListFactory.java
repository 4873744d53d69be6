/*
 * Creates the trainer list fragment that matches a TrainerInfoType. Each fragment receives the
 * module and activity ids given to the constructor, under "moduleId" and "activityId".
 */
package nl.alvinor.socie.module.allunited.activities.factory;

import android.os.Bundle;

import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;
import nl.alvinor.socie.module.allunited.activities.trainerinfolist.TrainerAttendanceListFragment;
import nl.alvinor.socie.module.allunited.activities.trainerinfolist.TrainerBirthdayListFragment;
import nl.alvinor.socie.module.allunited.activities.trainerinfolist.TrainerExpiringListFragment;
import nl.alvinor.socie.module.allunited.activities.trainerinfolist.TrainerNoPictureListFragment;

public class TrainerInfoListFactory {

    /**
     * The same Bundle instance is set as the arguments of every fragment this factory returns.
     */
    Bundle bundle;

    public TrainerInfoListFactory(String moduleId, String activityId ){
        this.bundle = new Bundle();
        this.bundle.putString("moduleId", moduleId);
        this.bundle.putString("activityId", activityId);
    }

    public TrainerAttendanceListFragment getListFragment(TrainerInfoType listType){
        TrainerAttendanceListFragment fragment;
        // EXPIRED, BIRTHDAY and NO_PICTURE get their own subclasses. INFO and any other type fall
        // back to the base TrainerAttendanceListFragment. A null type throws a
        // NullPointerException at the switch.
        switch (listType){
            case EXPIRED:
                fragment = new TrainerExpiringListFragment();
                break;
            case BIRTHDAY:
                fragment = new TrainerBirthdayListFragment();
                break;
            case NO_PICTURE:
                fragment = new TrainerNoPictureListFragment();
                break;
            default:
                fragment = new TrainerAttendanceListFragment();
                break;
        }
        fragment.setArguments(this.bundle);
        return fragment;
    }
}
