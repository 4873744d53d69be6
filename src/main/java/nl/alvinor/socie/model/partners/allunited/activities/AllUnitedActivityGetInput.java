/*
 * Carries only the id of the activity to fetch.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public class AllUnitedActivityGetInput {
    public String activityId;
}
