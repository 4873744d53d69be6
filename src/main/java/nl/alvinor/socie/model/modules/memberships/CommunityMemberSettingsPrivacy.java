/*
 * Member privacy settings: a defaults object plus a flag for hidden profiles.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityMemberSettingsPrivacy {
    public CommunityMemberSettingsPrivacyDefaults defaults;
    public boolean profilesHidden;
}
