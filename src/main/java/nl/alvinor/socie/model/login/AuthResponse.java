package nl.alvinor.socie.model.login;

/**
 * Tokens returned by login, registration, refresh and password change; expiresIn is the access
 * token's lifetime in seconds.
 */
public class AuthResponse {
    public String accessToken;
    public String refreshToken;
    /**
     * In seconds: 3600 means the access token lasts one hour.
     */
    public long expiresIn;
    public boolean isEmailVerified;
}
