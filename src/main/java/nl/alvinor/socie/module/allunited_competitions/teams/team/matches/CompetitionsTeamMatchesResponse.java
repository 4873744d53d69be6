/*
 * Response model for a matches request: the fields of CompetitionTeam plus the match array that
 * the fragment hands to the adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.matches;

import java.io.Serializable;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionTeam;

public class CompetitionsTeamMatchesResponse extends CompetitionTeam implements Serializable {
    public CompetitionMatch[] matches;
}
