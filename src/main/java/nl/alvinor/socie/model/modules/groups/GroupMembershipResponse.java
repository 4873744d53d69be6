/*
 * Serializable record linking one membership to one group, with title, comment, role, response
 * category and an embedded membership summary.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.events.EventGroupMembershipCategory;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class GroupMembershipResponse implements Serializable {
    public String _id;

    public String group_id;
    public String community_id;
    public String membership_id;

    public String title;
    public String comment;
    /**
     * Null when no response category is set; only the three enum values are possible otherwise.
     */
    public EventGroupMembershipCategory category;
    public String role;

    public AppendedMembership appendedMembership;
}
