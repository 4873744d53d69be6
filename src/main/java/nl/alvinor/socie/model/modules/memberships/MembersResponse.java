/*
 * Entry of a members list: a section label, a subtitle, a member summary, an address and two
 * Scipio-specific strings.
 */
package nl.alvinor.socie.model.modules.memberships;

import nl.alvinor.socie.model.nested.Address;

public class MembersResponse {
    public String _id;
    public String section;
    public String subtitle;
    public AppendedMembership appendedMembership;
    public String scipioPeCode;
    public String scipioFamilyName;
    public Address address;
}
