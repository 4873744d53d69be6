/*
 * Default privacy values, consisting of a single profile-hidden flag.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityMemberSettingsPrivacyDefaults {
    public boolean isProfileHidden;
}
