/*
 * Member-list display preferences held as strings, plus flags for auto-inviting new members and
 * for editable memberships.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityMemberSettingsPreferences {
    public String subLabel;
    public String subLabelExtraField_id;
    public String sortBy;
    public String nameFormat;
    public String birthDate;
    public boolean autoInviteNewMembers;
    public boolean isMembershipEditable;
}
