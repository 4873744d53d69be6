/*
 * Serializable data holder for one club from the competitions feed: names, contact details, a
 * street and a postal address, counts, and an array of competitor entries. Being Serializable lets
 * a whole club, including its nested competitors, travel in a navigation Bundle under the "club"
 * key.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import java.io.Serializable;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionAddress;

public class CompetitionsClubResponse implements Serializable {

    public static class ClubCompetitor implements Serializable {

        public String competitorType;
        public String competitorId;
        public String competitorName;
        public String disciplineCode;
        public String seasonCode;
        public String competitionId;
        public String competitionName;
        public String teamCode;
        public Integer countPlayers;
        public Integer countStaff;
        public String clubId;
        public Integer countParticipants;
        public String teamName;
        public String teamAlias;
        public String teamAliasShort;
        public String logoLink;
        /**
         * Uses the same type as its elements, so a competitor can hold further competitors nested
         * to any depth.
         */
        public ClubCompetitor[] join_competitors;

    }

    public String clubId;
    public String clubName;
    public String clubNameLong;
    public String clubNameShort;
    public String phone1;
    public String phone2;
    public String email;
    public CompetitionAddress address;
    public CompetitionAddress postal;
    public String logoLink;
    public Integer countPools;
    public Integer countMatches;

    /**
     * Unlike the Integer counts, this is a primitive, so it reads 0 rather than null when no value
     * has been set.
     */
    public int countCompetitors;
    public ClubCompetitor[] competitors;
}
