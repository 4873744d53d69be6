package nl.alvinor.socie.model.login;

/**
 * The access token held in memory, with its lifetime in seconds.
 */
public class SocieToken {
    /**
     * Snake-case names follow the JSON keys.
     */
    private String access_token;
    /**
     * An int number of seconds, unlike the long expiresIn of AuthResponse.
     */
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
