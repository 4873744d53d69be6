package nl.alvinor.socie.model.login;

import java.io.Serializable;

/**
 * Serializable so it can be passed along with InviteResponse, which is itself Serializable.
 */
public class CommunityInviteAdditionalInfo implements Serializable {

    /**
     * Label text for the additional info.
     */
    public String label;

    /**
     * Is this a mandatory additional info field.
     */
    public boolean isMandatory;
}
