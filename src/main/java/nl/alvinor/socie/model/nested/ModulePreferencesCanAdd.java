/*
 * Enumerates the five values that a module's can-add preference may take.
 */
package nl.alvinor.socie.model.nested;

public enum ModulePreferencesCanAdd {
    ADMINS, DISABLED, EVERYONE, GROUPS, GROUP_ADMINS
}
