/*
 * Holds the attendance being edited and sends its registration to the repository. The saveRegister
 * overloads fill in missing arguments from the stored attendance. The two-argument form takes its
 * trainerComment, and the three-argument form takes its externalReference when present. The
 * four-argument form adds functionId, the attendance id and trainerCategory.
 */
package nl.alvinor.socie.viewmodel.allunited.activities;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.reponse.NoContentResponse;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class AllUnitedActivityAttendanceViewModel extends AbstractBaseViewModel<AllUnitedActivityRepository> {

    MutableLiveData<AllUnitedActivityAttendance> liveAttendance = new MutableLiveData<>();

    public AllUnitedActivityAttendanceViewModel(AllUnitedActivityRepository repository) {
        super(repository);
    }

    /**
     * setValue must be called on the main thread.
     */
    public void setAttendance(AllUnitedActivityAttendance attendance) {
        liveAttendance.setValue(attendance);
    }

    public LiveData<NoContentResponse> saveRegister(String partnerId, String activityId) {
        AllUnitedActivityAttendance attendance = liveAttendance.getValue();
        if (attendance != null)
            return saveRegister(partnerId, activityId, attendance.trainerComment);
        // Without a stored attendance, every overload returns a LiveData already holding null and
        // sends nothing.
        return new MutableLiveData<>(null);
    }

    public LiveData<NoContentResponse> saveRegister(String partnerId, String activityId, String comment) {
        // Used when the stored attendance or its reference is missing, so the request goes out
        // with a null reference.
        final String externalReference = null;
        AllUnitedActivityAttendance attendance = liveAttendance.getValue();
        // For a stored attendance with reference R and comment C, saveRegister(p, a) becomes
        // saveRegister(p, a, C) and then saveRegister(p, a, R, C).
        if (attendance != null && attendance.externalReference != null)
            return saveRegister(partnerId, activityId, attendance.externalReference, comment);
        return saveRegister(partnerId, activityId, externalReference, comment);
    }

    public LiveData<NoContentResponse> saveRegister(String partnerId, String activityId, String externalReference, String comment) {
        AllUnitedActivityAttendance attendance = liveAttendance.getValue();
        if (attendance != null)
            return this.getRepository().activityRegister(new MutableLiveData<>(), partnerId,
                    new AllUnitedActivityRegisterInput(activityId, attendance.functionId, attendance.getAttendanceId(), externalReference, attendance.trainerCategory, comment));
        return new MutableLiveData<>(null);
    }
}
