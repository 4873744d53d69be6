/*
 * Filters one activity's attendances by trainer-info flags and finds an attendance by id. The
 * constructor copies the given list. Each filter walks that copy in order and returns a new list
 * of the matches, keeping their order; attendances without trainerInfo never match. The static
 * getAttendance overloads return the first attendance whose id matches, searching either a list or
 * an activity's attendants array, and return null when none matches.
 */
package nl.alvinor.socie.module.allunited.activities.helpers;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;

public class AllUnitedActivityAttendanceHelper {

    private final ArrayList<AllUnitedActivityAttendance> attendances;

    public AllUnitedActivityAttendanceHelper(List<AllUnitedActivityAttendance> attendances){
        // The copy keeps later changes to the caller's list from altering the results. A null list
        // throws a NullPointerException here.
        this.attendances = new ArrayList<>(attendances);
    }

    public ArrayList<AllUnitedActivityAttendance> getAttendancesWithTrainerInfo(){
        ArrayList<AllUnitedActivityAttendance> info_attendance = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance: attendances) {
            // An attendance qualifies only with trainerInfo and a non-null, non-empty recurring
            // comment. For example, an attendance whose trainerInfo is present but whose comment
            // is "" is left out.
            if(attendance.trainerInfo != null
                    && attendance.trainerRecurringComment != null
                    && !(attendance.trainerRecurringComment.isEmpty())){
                info_attendance.add(attendance);
            }
        }
        return info_attendance;
    }

    public ArrayList<AllUnitedActivityAttendance> getBlockImageryAttendances(){
        ArrayList<AllUnitedActivityAttendance> blocking_attendance = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance: attendances) {
            if (attendance.trainerInfo != null && attendance.trainerInfo.isBlockImagery()) {
                blocking_attendance.add(attendance);
            }
        }
        return blocking_attendance;
    }

    public ArrayList<AllUnitedActivityAttendance> getExpiringAttendances(){
        ArrayList<AllUnitedActivityAttendance> expiring_attendance = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance: attendances) {
            if (attendance.trainerInfo != null && attendance.trainerInfo.isExpiring()) {
                expiring_attendance.add(attendance);
            }
        }
        return expiring_attendance;
    }

    public ArrayList<AllUnitedActivityAttendance> getBirthdayAttendances(){
        ArrayList<AllUnitedActivityAttendance> birthday_attendance = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance: attendances) {
            if (attendance.trainerInfo != null && attendance.trainerInfo.isBirthday()) {
                birthday_attendance.add(attendance);
            }
        }
        return birthday_attendance;
    }

    public static AllUnitedActivityAttendance getAttendance(List<AllUnitedActivityAttendance> attendances, String id) {
        for (AllUnitedActivityAttendance attendance : attendances) {
            // The first match wins when ids repeat. A null id never equals an attendance id, so it
            // yields null.
            if (attendance.getAttendanceId().equals(id)){
                return attendance;
            }
        }
        return null;
    }

    public static AllUnitedActivityAttendance getAttendance(AllUnitedActivity activity, String id) {
        AllUnitedActivityAttendance result = null;

        // A null activity or id returns null without searching.
        if(activity != null && id != null) {
            // List.of throws a NullPointerException if the attendants array is null or contains a
            // null element.
            List<AllUnitedActivityAttendance> attendances = List.of(activity.attendants);
            result = getAttendance(attendances, id);
        }

        return result;
    }

}
