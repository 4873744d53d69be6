/*
 * Data holder for a pool's scores response. PoolScoresAdapter builds its list from scores, which
 * may be null or empty; PoolScoresFragment checks for that before handing the response over.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.scores;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

public class PoolScoresResponse {
    public String competitionId;
    public String competitionName;
    public String externalPoolId;
    public String poolAgeCategoryCode;
    public String poolGender;
    public String poolId;
    public String poolName;
    public String poolNumber;
    public String poolWeightClassCode;
    public CompetitionScore[] scores;
}
