package nl.alvinor.socie.model.login;

/**
 * Names and optional extra info typed in by the user when answering an invite.
 */
public class InviteInput {

    /**
     * First name.
     */
    public String firstName;

    /**
     * Middle name.
     */
    public String middleName;

    /**
     * Last name.
     */
    public String lastName;

    /**
     * Value for the additional info field.
     */
    public String additionalInfoValue;
}
