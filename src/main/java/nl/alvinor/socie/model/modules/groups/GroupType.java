/*
 * Kinds of group a group summary can carry.
 */
package nl.alvinor.socie.model.modules.groups;

public enum GroupType {
    DEFAULT,
    EVENT,
    TEAM,
    CIRCLE,
    DISTRICT
}
