package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * A free time slot on a court; md5slotkey identifies it when reserving. duration is in minutes.
 */
public class TennisCourtSlotKey implements Serializable {

	public String md5slotkey;
	public DateTime beginDate;
	/**
	 * Boxed, unlike the int duration of a reservation, so it can be null when the server leaves it
	 * out.
	 */
	public Integer duration;
	public String courtName;
	public String groupName;
	public String courtColor;
	public String courtImageUrl;

}
