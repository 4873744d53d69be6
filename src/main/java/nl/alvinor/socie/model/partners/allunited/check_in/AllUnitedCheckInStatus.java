package nl.alvinor.socie.model.partners.allunited.check_in;

import java.io.Serializable;

/**
 * Result of a check-in with a scanned QR code; it is handed to the scanner screen as it arrives.
 * isCheckedIn and checkOutDate (UTC ISO text) are the values the member's extra fields carry
 * afterwards; message is the server's explanation when the check-in failed.
 */
public class AllUnitedCheckInStatus implements Serializable {

    public boolean isCheckedIn;
    /**
     * Kept as text, not as a Date, so it can be stored as is among the member's extra fields.
     */
    public String checkOutDate;
    public String message;

}
