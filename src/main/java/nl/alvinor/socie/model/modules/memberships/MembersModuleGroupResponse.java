/*
 * Group entry in a members list, tagged with the section it belongs to.
 */
package nl.alvinor.socie.model.modules.memberships;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class MembersModuleGroupResponse {
    public String _id;
    public String section;
    public AppendedGroup appendedGroup;
}
