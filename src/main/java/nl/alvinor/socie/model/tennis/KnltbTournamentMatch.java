/*
 * Read-only record of one tournament match: the five private fields have getters only, so nothing
 * in this class sets them, and instances are Serializable.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.Date;

/**
 * A player's match in a KNLTB tournament.
 */
public class KnltbTournamentMatch implements Serializable {

	private String event;
	private String round;
	private String opponent;
	private String score;
	private Date date;

	public String getEvent() {
		return event;
	}

	public String getRound() {
		return round;
	}

	public String getOpponent() {
		return opponent;
	}

	public String getScore() {
		return score;
	}

	public Date getDate() {
		return date;
	}

}
