/*
 * Privacy settings of a membership as read back. They hold an overall visibility level with a list
 * of group ids, a HIDDEN or VISIBLE value for each fixed profile field, per-extra-field values
 * keyed by string, and a first-name format.
 */
package nl.alvinor.socie.model.modules.memberships;

import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.partners.scipio.ScipioFirstNameFormat;

public class CommunityEditableMembershipPrivacy {
    public String _id;
    public CommunityEditableMembership membership;
    public MembershipPrivacyVisibilityLevel visibilityLevel;
    public List<String> visibilityGroupIds;
    public MembershipPrivacyValue photo;
    public MembershipPrivacyValue gender;
    public MembershipPrivacyValue streetName;
    public MembershipPrivacyValue houseNumber;
    public MembershipPrivacyValue addition;
    public MembershipPrivacyValue postalCode;
    public MembershipPrivacyValue city;
    public MembershipPrivacyValue country;
    public MembershipPrivacyValue emailAddress;
    public MembershipPrivacyValue mobileNumber;
    public MembershipPrivacyValue phoneNumber;
    public MembershipPrivacyValue birthDate;
    public MembershipPrivacyValue about;
    /**
     * Keys are strings, and each value uses the same two-state setting as the fixed fields above.
     */
    public Map<String, MembershipPrivacyValue> extraFields;
    public ScipioFirstNameFormat scipioFirstNameFormat;
}
