package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Community settings; appIdAndroid is the package name of the community's own app, if it has one.
 */
public class CommunityPreferences implements Serializable {

    /**
     * Null when the community has no app of its own.
     */
    private String appIdAndroid;

    public String getAppIdAndroid() {
        return appIdAndroid;
    }
}
