package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

/**
 * The result of one game (a single or double) within a KNLTB team match.
 */
public class KnltbTeamMatchResult implements Serializable {

	/**
	 * game names the single or double; the players and score are text as sent.
	 */
	private String game;
	private String homePlayers;
	private String awayPlayers;
	private String score;

	public String getGame() {
		return game;
	}

	public String getHomePlayers() {
		return homePlayers;
	}

	public String getAwayPlayers() {
		return awayPlayers;
	}

	public String getScore() {
		return score;
	}

}
