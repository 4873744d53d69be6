/*
 * Mutable data model for one community, extending AbstractSavableObject, which provides the get_id
 * that other models such as Attachment use to build server paths. Every field sits behind a plain
 * getter and setter with no validation or defaults, so any object or list field reads null until
 * set. memberSettings is the only public field and has no accessors. toString gives a debug dump
 * of most fields.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.modules.memberships.CommunityMemberSettings;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.CommunityInfo;
import nl.alvinor.socie.model.nested.CommunityPreferences;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.QrCode;

public class Community extends AbstractSavableObject {

    private String name;
    private String appType;
    private String accountType;
    /**
     * This is a primitive, so it reads false when never set; the accessors follow bean naming and
     * drop the "is" prefix.
     */
    private boolean isGuestAllowed;

    /**
     * This is never initialised here, so getAddresses returns null, not an empty list, until it is
     * set.
     */
    private List<Address> addresses;

    private CommunityInfo info;
    /**
     * Groups are stored as KeyId entries and not as full group objects.
     */
    private List<KeyId> groups;
    private CommunityPreferences preferences;

    private String authLevel;

    /**
     * register and unregister share the CommunityRegister type and are set independently of each
     * other.
     */
    private CommunityRegister register;
    private CommunityRegister unregister;

    private QrCode qrCode;
    /**
     * This field is public and has no getter or setter, unlike the others, but toString still
     * prints it.
     */
    public CommunityMemberSettings memberSettings;

    /**
     * inviteCode is left out of toString.
     */
    private String inviteCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public boolean isGuestAllowed() {
        return isGuestAllowed;
    }

    public void setGuestAllowed(boolean guestAllowed) {
        isGuestAllowed = guestAllowed;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public CommunityInfo getInfo() {
        return info;
    }

    public void setInfo(CommunityInfo info) {
        this.info = info;
    }

    public List<KeyId> getGroups() {
        return groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    public CommunityPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(CommunityPreferences preferences) {
        this.preferences = preferences;
    }

    public String getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public CommunityRegister getRegister() {
        return register;
    }

    public void setRegister(CommunityRegister register) {
        this.register = register;
    }

    public CommunityRegister getUnregister() {
        return unregister;
    }

    public void setUnregister(CommunityRegister unregister) {
        this.unregister = unregister;
    }

    public QrCode getQrCode() {
        return qrCode;
    }

    public void setQrCode(QrCode qrCode) {
        this.qrCode = qrCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public String toString() {
        // The inherited id and inviteCode are not printed; nested objects rely on their own
        // toString.
        return "Community{" +
                "name='" + name + '\'' +
                ", appType='" + appType + '\'' +
                ", accountType='" + accountType + '\'' +
                ", authLevel='" + authLevel + '\'' +
                ", isGuestAllowed=" + isGuestAllowed +
                ", addresses=" + addresses +
                ", info=" + info +
                ", groups=" + groups +
                ", preferences=" + preferences +
                ", register=" + register +
                ", unregister=" + unregister +
                ", qrCode=" + qrCode +
                ", memberSettings=" + memberSettings +
                '}';
    }
}
