/*
 * Full community membership as returned by the server. It holds identifiers, person and address
 * details, a subtitle and free-form extra fields. It also lists groups, league entries and family
 * members, and embeds the member's own summary.
 */
package nl.alvinor.socie.model.modules.memberships;

import java.util.Map;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.partners.allunited.AllUnitedLeague;

public class CommunityMembershipResponse {
    public String _id;
    public String community_id;
    public String user_id;
    public Person person;
    public Address address;
    public String subtitle;
    public Map<String, Object> extraFields;
    public AppendedGroup[] appendedGroups;
    public AllUnitedLeague[] allUnitedLeagues;
    public AppendedMembership[] appendedFamilyMembers;
    public AppendedMembership appendedMembership;
}
