/*
 * Holds one scheduled fixture as plain data. Unlike a played match, it has a location but no id or
 * score.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.Date;

/**
 * An entry of a KNLTB team's match program.
 */
public class KnltbTeamProgram implements Serializable {

	private Date date;
	private String homeTeam;
	private String awayTeam;
	private String location;

	public Date getDate() {
		return date;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public String getLocation() {
		return location;
	}

}
