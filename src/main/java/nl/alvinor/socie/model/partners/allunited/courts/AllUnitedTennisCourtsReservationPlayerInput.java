/*
 * Names one reservation player by external reference; guests stays 0 unless it is set afterwards.
 */
package nl.alvinor.socie.model.partners.allunited.courts;

public class AllUnitedTennisCourtsReservationPlayerInput {
    public String externalReference;
    public int guests;

    public AllUnitedTennisCourtsReservationPlayerInput(String externalReference) {
        this.externalReference = externalReference;
    }
}
