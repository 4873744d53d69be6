package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * Error body sent by the server, {"errorMessage": "..."}; also built locally to show a message in
 * the same error toast.
 */
public class ErrorMessage implements Serializable {
    /**
     * The property name errorMessage must match the JSON key.
     */
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
