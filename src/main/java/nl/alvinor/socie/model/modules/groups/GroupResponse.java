/*
 * Server view of a single group with its memberships and non-members, plus helpers that decide
 * whether the current member may add events or moments. The checks read module preferences through
 * appendedGroup and the current membership from the DataController singleton.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.ModulePreferencesCanAdd;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class GroupResponse implements Serializable {
    private static final long serialVersionUID = -6881800767458328205L;

    public String _id;

    public String community_id;
    public String feed_id;
    public AppendedGroup appendedGroup;

    public GroupMembershipResponse[] groupMemberships;
    public GroupNonMembersResponse[] nonMembers;

    public String about;

    public String created;

    /**
     * The pattern's trailing Z is a literal, so any zone is dropped and the clock value is kept as
     * given; a string in another shape makes Joda throw IllegalArgumentException.
     */
    public LocalDateTime getCreated() {
        if(created != null) {
            return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parseLocalDateTime(created);
        }
        return null;
    }

    /**
     * True whenever group, module, preferences or canAdd is missing, or canAdd is EVERYONE;
     * otherwise only a group admin passes, and no one passes when canAdd is DISABLED.
     */
    public boolean canAddEvents() {
        if(appendedGroup == null) return true;

        GroupModuleResponse module = appendedGroup.getFirstModuleOfType(ModuleType.EVENTS);
        if(module == null) return true;
        if(module.preferences == null) return true;
        if(module.preferences.canAdd == null || module.preferences.canAdd.equals(ModulePreferencesCanAdd.EVERYONE)) return true;

        if(isCurrentMembershipAdmin() && !module.preferences.canAdd.equals(ModulePreferencesCanAdd.DISABLED)) return true;

        return false;
    }

    /**
     * Same rules as canAddEvents, applied to the MOMENTS module.
     */
    public boolean canAddMoments() {
        if(appendedGroup == null) return true;

        GroupModuleResponse module = appendedGroup.getFirstModuleOfType(ModuleType.MOMENTS);
        if(module == null) return true;
        if(module.preferences == null) return true;
        if(module.preferences.canAdd == null || module.preferences.canAdd.equals(ModulePreferencesCanAdd.EVERYONE)) return true;

        if(isCurrentMembershipAdmin() && !module.preferences.canAdd.equals(ModulePreferencesCanAdd.DISABLED)) return true;

        return false;
    }

    /**
     * True only if DataController has a current membership and some group membership has the same
     * id, compared ignoring case, with role exactly ADMIN.
     */
    public boolean isCurrentMembershipAdmin() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if(meMembership == null) return false;

        if(groupMemberships != null && groupMemberships.length != 0) {
            for (GroupMembershipResponse groupMembership : groupMemberships) {
                if(groupMembership.membership_id.equalsIgnoreCase(meMembership.get_id()) && "ADMIN".equals(groupMembership.role)) {
                    return true;
                }
            }
        }

        return false;
    }
}
