/*
 * Lists the court states: open, closed or other.
 */
package nl.alvinor.socie.model.partners.allunited.courts;

public enum AllUnitedCourtStatus {
    OPEN,
    CLOSED,
    OTHER
}
