/*
 * Why a non-member appears in a group's non-member list.
 */
package nl.alvinor.socie.model.modules.groups;

public enum GroupNonMembersStatus {
    INVITED,
    REQUESTED_ACCESS
}
