/*
 * Community as returned by a search, adding its customization and a nullable invite-code flag.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.customization.Customization;

public class CommunitySearch extends Community {

    private Customization customizations;

    private Boolean hasInviteCode;

    public Customization getCustomization() {
        return customizations;
    }

    public void setCustomization(Customization customization) {
        this.customizations = customization;
    }

    /**
     * The flag is boxed, so a null value counts as false.
     */
    public boolean hasValidInviteCode() {
        return hasInviteCode != null && hasInviteCode;
    }
}
