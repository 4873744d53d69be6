/*
 * Competition fields plus the array of its pools, as delivered to the pools listener. Unlike
 * CompetitionResponse it is not Serializable. A null or empty pools array counts as no results.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPool;

public class CompetitionPoolResponse {

    public String competitionId;
    public String externalCompetitionId;
    public String competitionName;
    public String dateFrom;
    public String dateTo;
    public Integer countPools;
    public Integer countCompetitors;
    public String disciplineCode;
    public String disciplineName;
    public String seasonCode;
    public String seasonName;
    public Integer countMatches;
    public CompetitionPool[] pools;
}
