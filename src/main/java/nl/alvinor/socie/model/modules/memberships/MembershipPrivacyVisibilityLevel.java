/*
 * Overall profile visibility: hidden, visible, own groups only, or specified groups.
 */
package nl.alvinor.socie.model.modules.memberships;

public enum MembershipPrivacyVisibilityLevel {
    HIDDEN,
    VISIBLE,
    MY_GROUPS,
    SPECIFIED_GROUPS
}
