/*
 * Whether a group is open to everyone or restricted.
 */
package nl.alvinor.socie.model.modules.groups;

public enum GroupAccess {
    PUBLIC,
    PRIVATE
}
