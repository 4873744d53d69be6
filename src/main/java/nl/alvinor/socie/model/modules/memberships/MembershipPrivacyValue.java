/*
 * Two-state privacy setting for a single profile field.
 */
package nl.alvinor.socie.model.modules.memberships;

public enum MembershipPrivacyValue {
    HIDDEN,
    VISIBLE
}
