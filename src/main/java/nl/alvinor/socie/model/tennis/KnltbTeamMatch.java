/*
 * Holds one played match as plain data with no setters. Each getter returns its stored value.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.Date;

/**
 * A played match of a KNLTB competition team.
 */
public class KnltbTeamMatch implements Serializable {

	private String id;
	private Date date;
	private String homeTeam;
	private String awayTeam;
	/**
	 * The score is kept as text, and nothing here parses or checks it.
	 */
	private String score;

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public String getScore() {
		return score;
	}

}
