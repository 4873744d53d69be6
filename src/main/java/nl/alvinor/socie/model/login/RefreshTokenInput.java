package nl.alvinor.socie.model.login;

/**
 * Body of the token refresh call.
 */
public class RefreshTokenInput {
    /**
     * The field name is the JSON key that the refresh call expects.
     */
    public String refreshToken;

    public RefreshTokenInput(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
