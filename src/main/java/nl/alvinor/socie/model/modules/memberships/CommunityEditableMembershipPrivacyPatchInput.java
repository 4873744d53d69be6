/*
 * Request body for updating membership privacy. Its fields match
 * CommunityEditableMembershipPrivacy, except that the id and the embedded membership are absent.
 */
package nl.alvinor.socie.model.modules.memberships;

import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.partners.scipio.ScipioFirstNameFormat;

public class CommunityEditableMembershipPrivacyPatchInput {
    public MembershipPrivacyVisibilityLevel visibilityLevel;
    public List<String> visibilityGroupIds;
    public MembershipPrivacyValue streetName;
    public MembershipPrivacyValue houseNumber;
    public MembershipPrivacyValue addition;
    public MembershipPrivacyValue postalCode;
    public MembershipPrivacyValue city;
    public MembershipPrivacyValue country;
    public MembershipPrivacyValue photo;
    public MembershipPrivacyValue gender;
    public MembershipPrivacyValue emailAddress;
    public MembershipPrivacyValue mobileNumber;
    public MembershipPrivacyValue phoneNumber;
    public MembershipPrivacyValue birthDate;
    public MembershipPrivacyValue about;
    /**
     * Extra-field privacy is sent as a map from a string key to HIDDEN or VISIBLE.
     */
    public Map<String, MembershipPrivacyValue> extraFields;
    public ScipioFirstNameFormat scipioFirstNameFormat;
}
