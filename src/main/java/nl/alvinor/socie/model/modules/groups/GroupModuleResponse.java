/*
 * Serializable description of one module in a group: id, name, type and preferences.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.nested.ModulePreferences;

public class GroupModuleResponse implements Serializable {
    public String _id;
    public String name;
    public ModuleType type;
    /**
     * Read by GroupResponse to decide who may add events or moments.
     */
    public ModulePreferences preferences;
}
