/*
 * Serializable data holder for one team entered in a competition, with its codes, names, aliases,
 * logo link and favourite key.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CompetitionTeam implements Serializable {

    public String competitionId;
    public String clubId;
    public String competitorId;
    public String competitorName;
    public String competitorType;
    public String disciplineCode;
    public String seasonCode;
    public String teamCode;
    public String teamName;
    public String teamAlias;
    public String teamAliasShort;
    public String logoLink;
    public String favoriteKey;
    /**
     * Boxed Integer rather than int, so each count can be null when it is absent.
     */
    public Integer countPlayers;
    public Integer countStaff;
    public Integer countParticipants;

}
