/*
 * Serializable record of one menu item: its type, module id and icon string.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class CustomizationsMenuItem implements Serializable {
    public CustomizationsMenuItemType type;
    public String module_id;
    public String iconFa;
}
