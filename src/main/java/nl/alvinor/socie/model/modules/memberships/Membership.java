package nl.alvinor.socie.model.modules.memberships;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.MembershipPreferences;

/**
 * A membership of a community, such as the signed-in user's own. appendedMembership is the short
 * form used for names and avatars.
 */
public class Membership extends AbstractSavableObject {

    private String community_id;
    private Person person;
    /**
     * Values keyed by extra field id, or by a name such as "externalReference".
     */
    private Map<String, Object> extraFields;
    private MembershipPreferences preferences;
    /**
     * Privacy.modified tells whether the member has ever saved these settings.
     */
    private Privacy privacy;

    /**
     * Names and avatars are read from here, not from Person.
     */
    public AppendedMembership appendedMembership;

    public String getCommunity_id() {
        return community_id;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * Values are untyped Objects, and the map mixes field ids with named keys, so check what a
     * value holds before using it.
     */
    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public MembershipPreferences getPreferences() {
        return preferences;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    /**
     * The member's personal data.
     */
    public static class Person implements Serializable {
        private String photo;
        private String image_id;
        private String iban;

        public String getPhoto() {
            return photo;
        }

        public String getImage_id() {
            return image_id;
        }

        public String getIban() {
            return iban;
        }

        /**
         * The only setter in Person, so the IBAN is the one personal value that can be changed on
         * a loaded membership.
         */
        public void setIban(String iban) {
            this.iban = iban;
        }
    }

    /**
     * Privacy settings; modified stays null until the member has saved them once.
     */
    public static class Privacy implements Serializable {
        public MembershipPrivacyVisibilityLevel visibilityLevel;
        public Date modified;
    }
}
