/*
 * Plain data holder for one pool's standings: the pool's identity fields plus a ranking array with
 * one entry per competitor, holding its counts and its teams. PoolStandFragment hands ranking to
 * PoolStandAdapter, and PoolStandTeamView reads position, matchNameLong, played, won, points,
 * scoreDifference, competitorId and the first team's clubLogo and competitorId.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand;

public class PoolRankingResponse {
    public String competitionId;
    public String competitionName;
    public String poolId;
    public String externalPoolId;
    public String poolName;
    public String poolNumber;
    public String poolGender;
    public String poolAgeCategoryCode;
    public String poolWeightClassCode;
    public CompetitionPoolRanking[] ranking;

    public static class CompetitionPoolRanking {
        public String competitorId;
        public String matchNameLong;
        /**
         * These boxed Integer fields may be null, and PoolStandTeamView's String.valueOf then
         * shows the text "null".
         */
        public Integer position;
        public Integer draw;
        public Integer played;
        public Integer lost;
        public Integer won;
        public Integer scoreAgainst;
        public Integer scoreSelf;
        public Integer scoreDifference;
        public Integer points;

        public CompetitionPoolRankingTeam[] teams;

        public static class CompetitionPoolRankingTeam {
            public String teamCode;
            public String competitorId;
            public String competitorName;
            public String clubId;
            public String clubName;
            public String clubLogo;
        }
    }


}
