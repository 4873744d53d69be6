/*
 * Three gender values: MALE, FEMALE and UNKNOWN.
 */
package nl.alvinor.socie.model.modules.memberships;

public enum MembershipGender {
    MALE,
    FEMALE,
    UNKNOWN
}
