/*
 * Partial update of a group module's comment and add permissions.
 */
package nl.alvinor.socie.model.modules.groups;

import nl.alvinor.socie.model.nested.ModulePreferencesCanAdd;

public class GroupModulePatchInput {
    /**
     * Boxed, so null is distinct from false.
     */
    public Boolean canComment;
    public ModulePreferencesCanAdd canAddEvents;
    public ModulePreferencesCanAdd canAddPosts;
}
