/*
 * Carries a new court reservation: a date string, a slot key and the players.
 */
package nl.alvinor.socie.model.partners.allunited.courts;

public class AllUnitedTennisCourtsReservationPostInput {
    public AllUnitedTennisCourtsReservationPlayerInput[] registeredPlayers;
    public String date;
    public String md5slotkey;


    public AllUnitedTennisCourtsReservationPostInput(String date, String md5slotkey, AllUnitedTennisCourtsReservationPlayerInput ... players) {
        this.date = date;
        this.md5slotkey = md5slotkey;
        // Clones the players array, so the caller can change its own array without affecting this
        // input.
        this.registeredPlayers = players.clone();
    }
}
