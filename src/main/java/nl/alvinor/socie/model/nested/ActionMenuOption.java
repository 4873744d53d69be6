package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * An entry of a module's action menu; type names the action (for example TENNIS_BUDDY_SEARCH or
 * ALLUNITED_QR_CHECK_IN), otherwise module_id names the module to open.
 */
public class ActionMenuOption implements Serializable {

    private String type;
    private String name;
    private String iconFa;
    /**
     * Used only when type names no action, so entries that do name an action may leave it null.
     */
    private String module_id;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIconFa() {
        return iconFa;
    }

    public String getModule_id() {
        return module_id;
    }
}
