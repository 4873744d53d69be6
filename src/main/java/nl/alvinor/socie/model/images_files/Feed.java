package nl.alvinor.socie.model.images_files;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * A social media or media feed linked to a page; type is for example FACEBOOK_MEDIA.
 */
public class Feed extends KeyId {
    private String name;
    /**
     * A plain string, so new feed kinds parse without code changes.
     */
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
