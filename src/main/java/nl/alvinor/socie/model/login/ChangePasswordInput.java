package nl.alvinor.socie.model.login;

/**
 * Password change body; the passwords are char arrays so the caller can wipe its own copies.
 */
public class ChangePasswordInput {
    public char[] oldPassword;
    public char[] newPassword;

    public ChangePasswordInput(char[] oldPassword, char[] newPassword) {
        // The arrays are kept, not copied; wiping them before the request is sent changes what is
        // sent.
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
