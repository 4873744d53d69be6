package nl.alvinor.socie.model.partners.allunited;

import java.util.Map;

/**
 * Answer to a saved AllUnited profile form: a message, or the validation errors keyed by field
 * name.
 */
public class AllUnitedMemberResponse {

    private String message;
    /**
     * Keyed by AllUnitedFieldRow name. The values are untyped, so check what each one holds before
     * showing it.
     */
    private Map<String, Object> validationErrors;

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getValidationErrors() {
        return validationErrors;
    }
}
