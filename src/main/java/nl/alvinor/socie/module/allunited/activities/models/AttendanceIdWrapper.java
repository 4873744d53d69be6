/*
 * Serializable holder that bundles the module, activity and optional attendance ids so the three
 * can travel together as one value.
 */
package nl.alvinor.socie.module.allunited.activities.models;

import java.io.Serializable;

public class AttendanceIdWrapper implements Serializable {

    String moduleId;
    String activityId;
    String attendanceId;

    public AttendanceIdWrapper(String moduleId, String activityId, String attendanceId) {
        this.moduleId = moduleId;
        this.activityId = activityId;
        this.attendanceId = attendanceId;
    }

    /**
     * Leaves attendanceId null, so getAttendanceId returns null for wrappers built this way.
     */
    public AttendanceIdWrapper(String moduleId, String activityId) {
        this.moduleId = moduleId;
        this.activityId = activityId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getAttendanceId() {
        return attendanceId;
    }

}
