/*
 * Serializable holder for one competition from the competitions feed, with string ids and dates
 * and boxed counts that may be null; CompetitionView reads its id, name and season name.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions;

import java.io.Serializable;

public class CompetitionResponse implements Serializable {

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
}
