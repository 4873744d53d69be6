package nl.alvinor.socie.model.partners.allunited;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/**
 * Result of checking a scanned membership QR code; it is handed to the scanner screen as it
 * arrives. isValid tells whether the code belongs to a current member, appendedMembership is that
 * member, and message is the server's explanation.
 */
public class AllUnitedQrCodeCheck {

    public boolean isValid;
    public String message;
    /**
     * Describes a member only when isValid is true; otherwise read message.
     */
    public AppendedMembership appendedMembership;

}
