package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.List;

/**
 * The member's availability for the tennis buddy search; read and sent back when edited. days
 * holds weekday numbers (1 = Monday ... 7 = Sunday), dayparts holds MORNING, AFTERNOON and/or
 * EVENING. A member who is not available is not found by others.
 */
public class TennisSearchAvailability implements Serializable {

	public String externalReference;
	/**
	 * When false, others' searches skip this member; days and dayparts are still sent back with it
	 * when saved.
	 */
	public boolean available;
	public List<Integer> days;
	public List<String> dayparts;
	public String remarks;

}
