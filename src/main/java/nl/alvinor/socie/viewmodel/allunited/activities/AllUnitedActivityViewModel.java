/*
 * Serves one AllUnited activity, and views derived from it, to the UI. All reads go through one
 * cached LiveData: getActivity loads through the repository only when forced or when nothing is
 * cached, and the attendance getters map that LiveData into lists or single entries via
 * Transformations. Writes, such as remarks and bulk registration, call the repository and then
 * switchMap its response into a forced reload, so observers receive the refreshed activity
 * afterwards.
 */
package nl.alvinor.socie.viewmodel.allunited.activities;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.data.LiveDataUtils;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRemarkInput;
import nl.alvinor.socie.module.allunited.activities.helpers.AllUnitedActivityAttendanceHelper;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class AllUnitedActivityViewModel extends AbstractBaseViewModel<AllUnitedActivityRepository> {

    /**
     * Cache for a single activity, not keyed by partner or activity id: once filled, getActivity
     * with other ids returns it until a forced reload.
     */
    MutableLiveData<AllUnitedActivity> allUnitedActivity = new MutableLiveData<>();

    public AllUnitedActivityViewModel(AllUnitedActivityRepository repository) {
        super(repository);
    }

    /**
     * Hands the repository the shared LiveData rather than a new one, so any value the repository
     * sets on it reaches every LiveData derived from it in this class.
     */
    public void loadActivity(String partnerId, String activityId) {
        this.getRepository().getActivity(allUnitedActivity, partnerId, activityId);
    }

    public LiveData<AllUnitedActivity> getActivity(String partnerId, String activityId) {
        return getActivity(partnerId, activityId, false);
    }

    public LiveData<AllUnitedActivity> getActivity(String partnerId, String activityId, boolean forceReload) {
        // The load is triggered right away when the method is called, not when the result is
        // observed, and the same object is returned either way.
        if (forceReload || allUnitedActivity.getValue() == null)
            loadActivity(partnerId, activityId);
        return allUnitedActivity;
    }

    public LiveData<AllUnitedActivity> setActivity(AllUnitedActivity activity) {
        // A null activity is ignored and the cached one is kept.
        if (activity != null) this.allUnitedActivity.setValue(activity);
        return allUnitedActivity;
    }

    public LiveData<List<AllUnitedActivityAttendance>> getAttendance(String partnerId, String activityId) {
        return getAttendance(partnerId, activityId, false);
    }

    public LiveData<List<AllUnitedActivityAttendance>> getAttendance(String partnerId, String activityId, boolean forceReload) {
        // The mapping runs each time the cached activity changes while the result is observed.
        return Transformations.map(getActivity(partnerId, activityId, forceReload), activity -> {
            // The attendants array becomes an unmodifiable list, and a missing activity maps to an
            // empty list.
            if (activity != null) return List.of(activity.attendants);
            return new ArrayList<>();
        });
    }

    public LiveData<AllUnitedActivityAttendance> getAttendance(String partnerId, String activityId, String attendanceId) {
        return getAttendance(partnerId, activityId, attendanceId, false);
    }

    public LiveData<AllUnitedActivityAttendance> getAttendance(String partnerId, String activityId, String attendanceId, boolean forceReload) {
        // Looks up attendanceId through AllUnitedActivityAttendanceHelper in each new list.
        return Transformations.map(getAttendance(partnerId, activityId, forceReload), attendances -> AllUnitedActivityAttendanceHelper.getAttendance(attendances, attendanceId));
    }

    /**
     * These four filters never force a reload, so they reuse whatever activity is cached.
     */
    public LiveData<List<AllUnitedActivityAttendance>> getBlockImageryAttendances(String partnerId, String activityId) {
        return Transformations.map(getAttendance(partnerId, activityId), attendances -> new AllUnitedActivityAttendanceHelper(attendances).getBlockImageryAttendances());
    }

    public LiveData<List<AllUnitedActivityAttendance>> getBirthdayAttendances(String partnerId, String activityId) {
        return Transformations.map(getAttendance(partnerId, activityId), attendances -> new AllUnitedActivityAttendanceHelper(attendances).getBirthdayAttendances());
    }

    public LiveData<List<AllUnitedActivityAttendance>> getExpiringAttendances(String partnerId, String activityId) {
        return Transformations.map(getAttendance(partnerId, activityId), attendances -> new AllUnitedActivityAttendanceHelper(attendances).getExpiringAttendances());
    }

    public LiveData<List<AllUnitedActivityAttendance>> getAttendancesWithTrainerInfo(String partnerId, String activityId) {
        return Transformations.map(getAttendance(partnerId, activityId), attendances -> new AllUnitedActivityAttendanceHelper(attendances).getAttendancesWithTrainerInfo());
    }

    public LiveData<AllUnitedActivityAttendance> setRemark(String partnerId, String activityId, String attendanceId, AllUnitedActivityRemarkInput remark) {
        // When the remark request's LiveData emits, switchMap swaps in a forced reload of the
        // activity, and the result follows the refreshed attendance. Every further emission
        // reloads again.
        return Transformations.switchMap(getRepository().setRemark(new MutableLiveData<>(), activityId, remark), response -> {
            return getAttendance(partnerId, activityId, attendanceId, true);
        });
    }

    public LiveData<AllUnitedActivity> setActivityRemark(String partnerId, String activityId, String remark) {
        // Same flow for a remark on the activity itself, built from only the activity id and the
        // text.
        return Transformations.switchMap(getRepository().setRemark(new MutableLiveData<>(), activityId, new AllUnitedActivityRemarkInput(activityId, remark)), response -> getActivity(partnerId, activityId, true));
    }

    public LiveData<AllUnitedActivityAttendance> setReoccurringRemark(String partnerId, String activityId, String attendanceId, String remark) {
        // Takes the attendance, loading the activity if none is cached, and copies its
        // externalReference and functionId into the remark before sending it through setRemark.
        return LiveDataUtils.switchMapOnce(getAttendance(partnerId, activityId, attendanceId), attendance -> {
            return setRemark(partnerId, activityId, attendanceId, new AllUnitedActivityRemarkInput(activityId, attendance.externalReference, remark, attendance.functionId));
        });
    }

    public LiveData<AllUnitedActivity> registerAllUnitedActivityMany(String partnerId, AllUnitedActivity allUnitedActivity) {
        Collection<AllUnitedActivityRegisterInput> inputs = new ArrayList<>();
        // Builds one register input per attendant, copying function, attendance id, reference,
        // category and comment; three attendants give three inputs.
        for (AllUnitedActivityAttendance attendance : allUnitedActivity.attendants) {
            AllUnitedActivityRegisterInput input = new AllUnitedActivityRegisterInput();
            input.activityId = allUnitedActivity.id;
            input.functionId = attendance.functionId;
            input.attendanceId = attendance.attendanceId;
            input.externalReference = attendance.externalReference;
            input.category = attendance.trainerCategory;
            input.comment = attendance.trainerComment;
            inputs.add(input);
        }
        AllUnitedActivityRegisterManyInput allUnitedActivityRegisterManyInput = new AllUnitedActivityRegisterManyInput();
        // Sized to the attendant count, which equals the number of inputs collected above.
        allUnitedActivityRegisterManyInput.attendants = inputs.toArray(new AllUnitedActivityRegisterInput[allUnitedActivity.attendants.length]);

        // Reloads by the given activity's id, forcing the cache to refresh once the bulk
        // registration answers.
        return Transformations.switchMap(getRepository().registerAllUnitedActivityMany(new MutableLiveData<>(), partnerId, allUnitedActivityRegisterManyInput), response -> getActivity(partnerId, allUnitedActivity.id, true));
    }
}
