package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for the KNLTB lookups; each call fills only the fields it needs.
 */
public class PostBodyKnltb implements Serializable {
	/**
	 * Every field is a string, numbers included, so numbers are sent as text.
	 */
	public String tennisBondsnummer;
	public String playerName;
	public String tournamentId;
	public String teamId;
	public String clubNumber;
	public String clubName;
	public String departmentId;
	public String matchId;
}
