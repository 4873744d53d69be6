package nl.alvinor.socie.model.invites;

import java.util.Map;

import nl.alvinor.socie.model.login.CustomizationColors;

/**
 * Look of the community an invite request is for, used to draw its avatar.
 */
public class InviteCustomization {

    /**
     * Nested map of images, two keys deep down to a string value.
     */
    public Map<String, Map<String, String>> images;
    /**
     * The same colour model as at login, with hex strings.
     */
    public CustomizationColors colors;
}
