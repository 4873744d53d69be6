/*
 * Holds an email address and a list of phone options for a contact.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {
    private String emailAddress;

    private List<AllUnitedFormOption> phones;

    public String getEmailAddress() {
        return emailAddress;
    }

    public List<AllUnitedFormOption> getPhones() {
        // When no list is set, returns a new empty list, so adding to it does not change this
        // object.
        return phones != null ? phones : new ArrayList<>();
    }
}
