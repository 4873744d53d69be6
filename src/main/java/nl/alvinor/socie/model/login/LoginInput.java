/*
 * Login credentials plus app type; the constructor keeps its own copy of the password characters.
 */
package nl.alvinor.socie.model.login;

import nl.alvinor.socie.model.enums.AppType;

public class LoginInput {
    public String email;
    public char[] password;
    public AppType appType;

    public LoginInput(String email, char[] password, AppType appType) {
        this.email = email;
        // The array is cloned so later changes to the caller's array are not seen here; a null
        // password throws NullPointerException.
        this.password = password.clone();
        this.appType = appType;
    }
}
