/*
 * Serializable menu layout split into bottom, personal and other item arrays.
 */
package nl.alvinor.socie.model.customization;

import java.io.Serializable;

public class CustomizationsMenu implements Serializable {

    /**
     * Each array starts empty rather than null, so callers can loop over it without null checks
     * unless it is replaced.
     */
    public CustomizationsMenuItem[] bottom = new CustomizationsMenuItem[0];
    public CustomizationsMenuItem[] personal = new CustomizationsMenuItem[0];
    public CustomizationsMenuItem[] others = new CustomizationsMenuItem[0];

}
