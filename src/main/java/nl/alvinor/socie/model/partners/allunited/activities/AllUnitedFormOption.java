/*
 * Holds one label and value pair that can only be read, since nothing shown sets either field.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

import java.io.Serializable;

public class AllUnitedFormOption implements Serializable {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
