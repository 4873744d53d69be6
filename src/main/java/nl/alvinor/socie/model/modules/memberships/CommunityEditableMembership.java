/*
 * Membership as returned for editing: person and address data, an overall editable flag, and extra
 * fields that each have their own editability.
 */
package nl.alvinor.socie.model.modules.memberships;

import nl.alvinor.socie.model.nested.Address;

public class CommunityEditableMembership {
    public String _id;
    public Person person;
    public Address address;
    public boolean isMembershipEditable;
    public MembershipExtraField[] extraFields;
}
