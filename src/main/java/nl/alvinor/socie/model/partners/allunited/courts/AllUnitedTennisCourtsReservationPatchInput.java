/*
 * Carries the players for a change to a reservation.
 */
package nl.alvinor.socie.model.partners.allunited.courts;

public class AllUnitedTennisCourtsReservationPatchInput {
    public AllUnitedTennisCourtsReservationPlayerInput[] registeredPlayers;

    public AllUnitedTennisCourtsReservationPatchInput(AllUnitedTennisCourtsReservationPlayerInput ... players) {
        // Copies the varargs array, so later changes to the caller's array do not reach this
        // input.
        this.registeredPlayers = players.clone();
    }
}
