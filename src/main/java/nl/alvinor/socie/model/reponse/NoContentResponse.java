package nl.alvinor.socie.model.reponse;

/**
 * Stands in for the empty body of a successful request; it carries a text chosen by the caller,
 * such as the id of the object that changed.
 */
public class NoContentResponse {

    /**
     * Final and set once, so the text cannot change after the response is built.
     */
    private final String responseString;

    public NoContentResponse(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
