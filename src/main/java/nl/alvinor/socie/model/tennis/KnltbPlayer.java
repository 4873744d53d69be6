package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

/**
 * A KNLTB player, found by the player's federation number; the ratings are
 * the player's single and double playing strength.
 */
public class KnltbPlayer implements Serializable {

	/**
	 * This number is the key for player lookups and for favorites.
	 */
	private String tennisBondsnummer;
	private String name;
	private String clubName;
	/**
	 * Ratings are text as sent, not numbers, so parse them before comparing.
	 */
	private String ratingSingle;
	private String ratingDouble;

	public String getTennisBondsnummer() {
		return tennisBondsnummer;
	}

	public String getName() {
		return name;
	}

	public String getClubName() {
		return clubName;
	}

	public String getRatingSingle() {
		return ratingSingle;
	}

	public String getRatingDouble() {
		return ratingDouble;
	}

}
