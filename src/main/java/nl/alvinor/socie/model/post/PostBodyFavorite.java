package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for a favorite: a club (clubNumber with label and text), a KNLTB team or a player.
 */
public class PostBodyFavorite implements Serializable {
	public String membership_id;
	public String clubNumber;
	public String label;
	public String text;
	/**
	 * Set only knltbTeamId for a team, or only tennisBondsnummer for a player.
	 */
	public String knltbTeamId;
	public String tennisBondsnummer;
}
