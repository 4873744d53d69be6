/*
 * Static counts over an activity's attendants that look only at the trainer's registration, not at
 * members' own replies.
 */
package nl.alvinor.socie.module.allunited.activities;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;

public final class ActivitiesHelper {

    private ActivitiesHelper() {}

    /**
     * True as soon as one attendant has any trainer category; an empty list gives false.
     */
    public static boolean hasTrainerFilledIn(AllUnitedActivity activity) {
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            if (attendance.trainerCategory != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts attendants the trainer marked present or absent; other trainer categories are skipped
     * and a null activity gives 0, e.g. PRESENT, ABSENT, null gives 2.
     */
    public static int getRegisteredByTrainerCount(AllUnitedActivity activity) {
        int count = 0;

        if (activity != null) {
            for (AllUnitedActivityAttendance attendance : activity.attendants) {
                if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT || attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                    count++;
                }
            }
        }

        return count;
    }
}
