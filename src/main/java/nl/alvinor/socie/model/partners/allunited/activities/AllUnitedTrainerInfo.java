package nl.alvinor.socie.model.partners.allunited.activities;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds trainer-side details about one attendant: an imagery-block flag, birthday and
 * expiring-membership texts, extra fields and contact info. The is-methods turn the texts into
 * flags. getExtraFieldsSize turns the map into a count, and the attendance counters add these up.
 */
public class AllUnitedTrainerInfo implements Serializable {
    private boolean blockImagery;
    private String birthdayText;
    private String expiringMembershipText;
    private Map<String, Object> extraFields;
    private ContactInfo contactInfo;

    public boolean isBlockImagery() {
        return blockImagery;
    }

    /**
     * Only a non-null, non-empty text counts, so both null and "" give false.
     */
    public boolean isBirthday() {
        return birthdayText != null && !birthdayText.isEmpty();
    }

    public boolean isExpiring() {
        return expiringMembershipText != null && !expiringMembershipText.isEmpty();
    }

    public String getBirthdayText() {
        return birthdayText;
    }

    public String getExpiringMembershipText() {
        return expiringMembershipText;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public int getExtraFieldsSize() {
        return extraFields != null ? extraFields.size() : 0;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }
}
