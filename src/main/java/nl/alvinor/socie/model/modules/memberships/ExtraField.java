package nl.alvinor.socie.model.modules.memberships;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * Definition of a community's extra profile field. A member's value for it sits in the member's
 * extraFields map under this field's id.
 */
public class ExtraField extends AbstractSavableObject {

    /**
     * Kind of value, which decides the actions offered for it (call, mail, open, show on map).
     */
    public enum Type {
        TEXT,
        EMAIL,
        PHONE_NUMBER,
        URL,
        LOCATION
    }

    /**
     * fieldName is only the label that is shown. The member's value is in extraFields under this
     * field's id.
     */
    private String fieldName;
    private boolean isHidden;

    public String iconFa;
    /**
     * Type decides which actions are offered, so a new kind of value needs its own constant in
     * Type.
     */
    public Type type;

    public String getFieldName() {
        return fieldName;
    }

    public boolean isHidden() {
        return isHidden;
    }
}
