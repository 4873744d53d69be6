/*
 * Registration credentials with public fields; unlike LoginInput, nothing here copies the password
 * array.
 */
package nl.alvinor.socie.model.login;

import nl.alvinor.socie.model.enums.AppType;

public class RegisterInput {
    public String email;
    public char[] password;
    public AppType appType;
}
