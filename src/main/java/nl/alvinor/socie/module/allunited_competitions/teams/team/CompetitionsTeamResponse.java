/*
 * Team detail payload: the base team fields plus staff, players and pool arrays. It is
 * Serializable so the pager can place it in each tab's Bundle.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team;

import java.io.Serializable;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPlayer;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPool;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionTeam;

public class CompetitionsTeamResponse extends CompetitionTeam implements Serializable {
    public CompetitionPlayer[] staff;
    public CompetitionPlayer[] players;
    public CompetitionPool[] pools;
}
