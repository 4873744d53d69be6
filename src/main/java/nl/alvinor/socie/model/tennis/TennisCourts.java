package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.List;

/**
 * The courts of a day with their reservations or free slots, as returned by the court overview
 * and slot calls. The overview fills each court's reservations; the slot call fills each court's
 * slotKeys, the slots that open up soon, and whether a slot may be chosen at all (with the
 * server's reason in reservationMessage when not).
 */
public class TennisCourts implements Serializable {

	/**
	 * Each court carries reservations or slotKeys, depending on which call filled this object, so
	 * expect the other list to be empty or null.
	 */
	public List<TennisCourt> courts;
	public List<TennisCourtSlotKey> soonAvailable;
	/**
	 * When false, reservationMessage holds the server's reason to show instead of offering the
	 * slots.
	 */
	public boolean canSelectSlot;
	public String reservationMessage;

	/**
	 * One court of a location group. courtColor is a hex string.
	 */
	public static class TennisCourt implements Serializable {
		public String courtName;
		public String groupName;
		public String groupImageUrl;
		public String courtColor;
		public String courtImageUrl;
		public List<TennisCourtReservation> reservations;
		public List<TennisCourtSlotKey> slotKeys;
	}
}
