/*
 * Holds a community's four contact and about strings as plain data. Each getter returns its field
 * unchanged.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Contact details and about text of a community.
 */
public class CommunityInfo implements Serializable {

    private String website;
    private String email;
    private String phone;
    private String about;

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAbout() {
        return about;
    }
}
