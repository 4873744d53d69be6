/*
 * Stores QR code settings: three enable flags, two labels and a list of KeyId groups, each with a
 * plain getter and setter and no checks.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;

public class QrCode {

    /**
     * All three flags default to false, so a new instance has every QR option off.
     */
    private boolean isClubEnabled;
    private boolean isUnionEnabled;
    private boolean isCheckInEnabled;
    /**
     * Both labels and the group list stay null until set.
     */
    private String labelClub;
    private String labelUnion;
    private List<KeyId> groups;

    public boolean isClubEnabled() {
        return isClubEnabled;
    }

    public void setClubEnabled(boolean clubEnabled) {
        isClubEnabled = clubEnabled;
    }

    public boolean isUnionEnabled() {
        return isUnionEnabled;
    }

    public void setUnionEnabled(boolean unionEnabled) {
        isUnionEnabled = unionEnabled;
    }

    public boolean isCheckInEnabled() {
        return isCheckInEnabled;
    }

    public void setCheckInEnabled(boolean checkInEnabled) {
        isCheckInEnabled = checkInEnabled;
    }

    public String getLabelClub() {
        return labelClub;
    }

    public void setLabelClub(String labelClub) {
        this.labelClub = labelClub;
    }

    public String getLabelUnion() {
        return labelUnion;
    }

    public void setLabelUnion(String labelUnion) {
        this.labelUnion = labelUnion;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<KeyId> getGroups() {
        return groups;
    }

    /**
     * Keeps the given reference as is, so later changes to the caller's list show up here.
     */
    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }
}
