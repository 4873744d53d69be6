/*
 * Answer categories a member can give to an event or group.
 */
package nl.alvinor.socie.model.modules.events;

public enum EventGroupMembershipCategory {
    PRESENT,
    ABSENT,
    MAYBE
}
