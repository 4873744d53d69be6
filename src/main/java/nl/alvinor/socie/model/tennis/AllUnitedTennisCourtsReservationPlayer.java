package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/**
 * A player on a court reservation, with the number of guests this player brings.
 */
public class AllUnitedTennisCourtsReservationPlayer implements Serializable {

	public String externalReference;
	public String firstName;
	public String lastName;
	/**
	 * Counts only this player's guests; add them up over all players to compare with the
	 * reservation's maximum.
	 */
	public int guestAmount;
	public AppendedMembership appendedMembership;

}
