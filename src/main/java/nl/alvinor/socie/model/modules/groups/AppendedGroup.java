/*
 * Serializable group summary in public fields: flags for what the viewer may do, state,
 * visibility, type, module list, counts, display data and external codes.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.nested.KeyId;

public class AppendedGroup implements Serializable {
    private static final long serialVersionUID = 4512156468473880411L;

    public String _id;
    public String name;
    public boolean canLeave;
    public boolean canJoin;
    public boolean canRequestAccess;
    public boolean showTimeline;
    public DocumentState state;
    public GroupVisibility visibility;
    public GroupType type;
    public GroupModuleResponse[] modules;
    public String photo;
    public KeyId[] images;
    public int membershipCount;
    public int unreadCount;
    public String color;
    public String avatarLetters;
    public String externalGroupId;
    public String activityCode;
    public String activityCatCode;
    public String teamCode;

    /**
     * Scans modules in array order and returns the first whose type equals the argument; modules
     * with a null type are skipped. Returns null for a null or empty array or no match. Example:
     * for types [null, MOMENTS, EVENTS], asking for EVENTS returns the third entry.
     */
    public GroupModuleResponse getFirstModuleOfType(ModuleType type) {
        GroupModuleResponse result = null;

        if(modules == null || modules.length == 0) return null;

        for(GroupModuleResponse module: modules) {
            if(module.type != null && module.type.equals(type)) {
                result = module;
                break;
            }
        }

        return result;
    }

}
