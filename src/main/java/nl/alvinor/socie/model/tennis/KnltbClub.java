package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

/**
 * A KNLTB tennis club, found by its club number.
 */
public class KnltbClub implements Serializable {

	/**
	 * The club number is the key used to look a club up and to add it as a favorite.
	 */
	private String clubNumber;
	private String name;
	private String city;

	public String getClubNumber() {
		return clubNumber;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

}
