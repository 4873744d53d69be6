/*
 * Carries the QR data posted for a check-in.
 */
package nl.alvinor.socie.model.partners.allunited.check_in;

import java.io.Serializable;

public class AllUnitedCheckInPostBody implements Serializable {
    public String qrData;
}
