/*
 * Holds a membership card as an HTML string plus an orientation string.
 */
package nl.alvinor.socie.model.partners.allunited;

public class AllUnitedMembershipCardResponse {
    public String html;
    public String orientation;
}
