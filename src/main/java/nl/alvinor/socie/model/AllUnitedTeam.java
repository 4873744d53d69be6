/*
 * Describes a sports team as a tree of public fields. The team holds upcoming matches, pools,
 * players and staff, and each pool holds its standing table and the matches already played. Every
 * nested class implements Serializable as the outer class does, so the whole tree can go through
 * Java serialization. Any field whose runtime type is not serializable makes that fail with
 * NotSerializableException. Fields left unset stay null, or false for the booleans, so readers
 * must check each list before iterating.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AllUnitedTeam implements Serializable {
    public String teamCode;
    public String name;
    public String activity;
    public String activityCode;
    public String activityCatCode;
    public String photo;
    public String training;
    public List<AllUnitedTeamMatch> matchesUpcoming;
    public List<AllUnitedTeamPool> pools;
    public List<AllUnitedTeamMember> players;
    public List<AllUnitedTeamMember> staffMembers;

    /**
     * Shared by players and staffMembers, so an entry in either list has the same three fields.
     */
    public static class AllUnitedTeamMember implements Serializable {
        public String function;
        public String externalReference;
        public AppendedMembership appendedMembership;
    }

    public static class AllUnitedTeamPool implements Serializable {
        public String league;
        public String techLeagueId;
        public AllUnitedTeamPoolStanding standing;
        public List<AllUnitedTeamMatch> matchesPlayed;
    }

    /**
     * Header and lines carry the same columns, all as strings; only a line also has isHomeTeam.
     */
    public static class AllUnitedTeamPoolStanding implements Serializable {
        public AllUnitedTeamPoolStandingHeader header;
        public List<AllUnitedTeamPoolStandingLine> lines;


        /**
         * Counts such as position, won and points are strings. Sorting or arithmetic needs parsing
         * first: as text, "10" sorts before "9".
         */
        public static class AllUnitedTeamPoolStandingLine implements Serializable {
            public String position;
            public String teamName;
            public String matches;
            public String totalMatches;
            public String won;
            public String draw;
            public String lost;
            public String goalsFor;
            public String goalsAgainst;
            public String average;
            public String points;
            public String totalPoints;
            public String penaltyPoints;
            public boolean isHomeTeam;
        }

        public static class AllUnitedTeamPoolStandingHeader implements Serializable {
            public String position;
            public String teamName;
            public String matches;
            public String totalMatches;
            public String won;
            public String draw;
            public String lost;
            public String goalsFor;
            public String goalsAgainst;
            public String average;
            public String points;
            public String totalPoints;
            public String penaltyPoints;
        }
    }

    /**
     * Used both in matchesUpcoming and in each pool's matchesPlayed. Scores are strings, and the
     * four flags are independent booleans that read false when never set.
     */
    public static class AllUnitedTeamMatch implements Serializable {
        public String teamCode;
        public String eventCode;
        public Date beginDate;
        public String activityCode;
        public String activityCatCode;

        public String infoText1;
        public String infoText2;
        public String infoText3;

        public String location;
        public String lockerRoomHome;
        public String lockerRoomAway;

        public String homeTeam;
        public String homeScore;
        public String awayTeam;
        public String awayScore;

        public boolean isHomeTeam;
        public boolean isAwayTeam;
        public boolean isTimeAnnounced;
        public boolean isCanceled;
    }
}
