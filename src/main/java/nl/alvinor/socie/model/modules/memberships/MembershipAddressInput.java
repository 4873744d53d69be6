/*
 * Address parts sent when updating a membership; each part is a plain string.
 */
package nl.alvinor.socie.model.modules.memberships;

public class MembershipAddressInput {
    public String streetName;
    public String houseNumber;
    public String addition;
    public String postalCode;
    public String city;
    public String country;
}
