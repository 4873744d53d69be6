/*
 * Groups member-module preferences and privacy settings into one object.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityMemberSettings {
    public CommunityMemberSettingsPreferences preferences;
    public CommunityMemberSettingsPrivacy privacy;
}
