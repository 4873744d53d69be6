/*
 * Data holder for a pool's matches response. PoolMatchesAdapter builds its list from matches,
 * which may be null or empty; PoolMatchesFragment checks for that before handing the response
 * over.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

public class PoolMatchesResponse {
    public String competitionId;
    public String competitionName;
    public String externalPoolId;
    public String poolAgeCategoryCode;
    public String poolGender;
    public String poolId;
    public String poolName;
    public String poolNumber;
    public String poolWeightClassCode;
    public CompetitionMatch[] matches;
}
