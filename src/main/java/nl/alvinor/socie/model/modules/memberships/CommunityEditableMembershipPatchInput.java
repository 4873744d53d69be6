/*
 * Request body for updating an editable membership. The person and address objects are created up
 * front and are final, and extra fields default to an empty array, not null.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityEditableMembershipPatchInput {
    public final MembershipPersonInput person = new MembershipPersonInput();
    public final MembershipAddressInput address = new MembershipAddressInput();
    public MembershipExtraFieldInput[] extraFields = new MembershipExtraFieldInput[0];
}
