package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A choice of a form field: the value that is stored and the label that is shown.
 */
public class ValueLabel implements Serializable {

    /**
     * Match stored data against value, never against label.
     */
    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
