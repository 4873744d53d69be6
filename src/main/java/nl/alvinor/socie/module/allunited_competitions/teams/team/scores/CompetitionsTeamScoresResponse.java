/*
 * Response model for a team's scores: the team data it inherits plus a scores array, which the
 * scores fragment checks for null and empty before giving it to the adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.scores;

import java.io.Serializable;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionTeam;

public class CompetitionsTeamScoresResponse extends CompetitionTeam implements Serializable {
    public CompetitionScore[] scores;
}
