/*
 * Pairs a group with an activity, a display name and two display orders.
 */
package nl.alvinor.socie.model.partners.allunited;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class TeamsModuleGroupsResponse implements Serializable {
    public String _id;
    public AppendedGroup appendedGroup;
    public String activity;
    public String displayGroupName;
    /**
     * The boxed orders stay null when unset, so sorting on them must handle null before unboxing.
     */
    public Integer displayTeamOrder;
    public Integer displayGroupOrder;
}
