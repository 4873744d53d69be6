/*
 * Carries a remark on an activity. Its fields are private and set only by the two constructors,
 * and callers read them through getters.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public class AllUnitedActivityRemarkInput {
    private String activityId;
    private String externalReference;
    private String comment;
    private String functionId;

    public AllUnitedActivityRemarkInput(String activityId, String externalReference, String comment, String functionId) {
        this.activityId = activityId;
        this.externalReference = externalReference;
        this.comment = comment;
        this.functionId = functionId;
    }

    /**
     * This shorter form leaves externalReference and functionId null, so their getters return
     * null.
     */
    public AllUnitedActivityRemarkInput(String activityId, String comment) {
        this.activityId = activityId;
        this.comment = comment;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getComment() {
        return comment;
    }

    public String getFunctionId() {
        return functionId;
    }
}
