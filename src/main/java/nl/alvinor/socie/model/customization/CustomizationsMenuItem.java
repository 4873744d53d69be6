/*
 * Serializable menu entry holding its type plus a value, module id and icon string.
 */
package nl.alvinor.socie.model.customization;

import java.io.Serializable;

public class CustomizationsMenuItem implements Serializable {
    public CustomizationsMenuItemType type;
    public String value;
    public String module_id;
    public String iconFa;

}
