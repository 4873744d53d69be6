package nl.alvinor.socie.model.tennis;

import java.util.List;

/**
 * Body of the tennis buddy search: who searches, and the weekdays (1 = Monday ... 7 = Sunday) and
 * dayparts a buddy should be available on.
 */
public class TennisSearchRequest {

	public String externalReference;
	/**
	 * Same numbering as TennisSearchAvailability.days: 1 is Monday, 7 is Sunday.
	 */
	public List<Integer> days;
	public List<String> dayparts;

}
