package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.List;

/**
 * A court reservation with its players and what the current member may do with it. duration is
 * in minutes; courtColor is a hex string.
 */
public class TennisCourtReservation implements Serializable {

	public String id;
	public DateTime beginDate;
	public DateTime endDate;
	public int duration;
	public String courtName;
	public String groupName;
	public String courtColor;
	public String courtImageUrl;
	public String ownerExternalReference;
	public List<AllUnitedTennisCourtsReservationPlayer> players;

	/**
	 * These flags arrive with the reservation and hold for the current member only, so another
	 * member may get different values for the same reservation.
	 */
	public boolean isConfirmed;
	public boolean canConfirm;
	public boolean canCheckInToConfirm;
	public boolean canUpdate;
	public boolean canDelete;

}
