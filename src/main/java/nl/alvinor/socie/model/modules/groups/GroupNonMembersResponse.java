/*
 * Serializable entry for a membership that is invited to or requested access to a group.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class GroupNonMembersResponse implements Serializable {
    public String _id;

    public AppendedMembership appendedMembership;
    public GroupNonMembersStatus status;

    /**
     * Kept as the raw string received, with no parsing.
     */
    public String created;
}
