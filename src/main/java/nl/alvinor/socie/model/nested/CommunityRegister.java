package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Whether members can register (or unregister) from within the app.
 */
public class CommunityRegister implements Serializable {

    /**
     * Plain boolean, so a missing value reads as false and registration stays off.
     */
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }
}
