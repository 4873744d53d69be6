/*
 * Holds one line of a standing as plain data.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

/**
 * A line of a KNLTB competition standing.
 */
public class KnltbTeamStanding implements Serializable {

	/**
	 * Plain ints, so a value that is not set reads as 0.
	 */
	private int position;
	private String teamName;
	private int played;
	private int points;

	public int getPosition() {
		return position;
	}

	public String getTeamName() {
		return teamName;
	}

	public int getPlayed() {
		return played;
	}

	public int getPoints() {
		return points;
	}

}
