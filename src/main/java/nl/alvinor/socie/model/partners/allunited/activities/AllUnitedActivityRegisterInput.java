/*
 * Carries one attendance registration for an activity, with its function, attendance id,
 * reference, category and optional comment.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public class AllUnitedActivityRegisterInput {
    public String functionId;
    public String attendanceId;
    public String externalReference;
    public AllUnitedActivityAttendanceCategory category;
    public String activityId;
    public String comment;

    /**
     * Leaves every field null, for code that fills the public fields one by one.
     */
    public AllUnitedActivityRegisterInput() {

    }

    public AllUnitedActivityRegisterInput(String activityId, String functionId, String attendanceId, String externalReference, AllUnitedActivityAttendanceCategory category, String comment) {
        this.activityId = activityId;
        this.functionId = functionId;
        this.attendanceId = attendanceId;
        this.externalReference = externalReference;
        this.category = category;
        this.comment = comment;
    }

}
