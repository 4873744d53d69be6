/*
 * Whether a group is shown or hidden from listings.
 */
package nl.alvinor.socie.model.modules.groups;

public enum GroupVisibility {
    VISIBLE,
    HIDDEN
}
