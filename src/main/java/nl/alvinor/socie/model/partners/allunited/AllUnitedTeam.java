/*
 * Describes a team with its activity codes, name, training text, photo, linked group, pools,
 * players, staff and upcoming matches. Each pool carries a league, a standing table and its played
 * matches; a standing has one header row and a list of lines with matching column fields. Upcoming
 * and played matches use one shared match type. Every class here is Serializable, with public
 * fields and no behaviour.
 */
package nl.alvinor.socie.model.partners.allunited;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class AllUnitedTeam implements Serializable {
    public String activity;
    public String activityCode;
    public String activityCatCode;
    public String teamCode;
    public String name;
    public String training;
    public String photo;
    public String techTeamId;
    public AppendedGroup appendedGroup;
    public List<AllUnitedTeamPool> pools;
    /**
     * Players and staff members share one member type and are kept only in separate lists.
     */
    public List<AllUnitedTeamMember> players;
    public List<AllUnitedTeamMember> staffMembers;
    public List<AllUnitedTeamMatch> matchesUpcoming;

    public static class AllUnitedTeamPool implements Serializable {
        public String league;
        public String techLeagueId;
        public AllUnitedTeamPoolStanding standing;
        public List<AllUnitedTeamMatch> matchesPlayed;
    }

    /**
     * Holds one header row plus any number of lines; the lines list may be null or empty.
     */
    public static class AllUnitedTeamPoolStanding implements Serializable {
        public AllUnitedTeamPoolStandingHeader header;
        public List<AllUnitedTeamPoolStandingLine> lines;

        /**
         * Has the same string fields as a line, minus the isHomeTeam flag.
         */
        public static class AllUnitedTeamPoolStandingHeader implements Serializable {
            public String position;
            public String teamName;
            public String totalMatches;
            public String matches;
            public String totalPoints;
            public String points;
            public String won;
            public String lost;
            public String draw;
            public String goalsFor;
            public String goalsAgainst;
            /**
             * Numbers such as points, goals and averages are strings, so sorting or summing them
             * needs parsing.
             */
            public String average;
            public String penaltyPoints;
        }

        public static class AllUnitedTeamPoolStandingLine implements Serializable {
            public String position;
            public String teamName;
            public String totalMatches;
            public String matches;
            public String totalPoints;
            public String points;
            public String won;
            public String lost;
            public String draw;
            public String goalsFor;
            public String goalsAgainst;
            public String average;
            public String penaltyPoints;
            /**
             * The only field in a line that is not a string; it defaults to false.
             */
            public boolean isHomeTeam;
        }
    }

    public static class AllUnitedTeamMember implements Serializable {
        public String externalReference;
        public String function;
        public AppendedMembership appendedMembership;
    }

    public static class AllUnitedTeamMatch implements Serializable {

        public String activityCode;
        public String activityCatCode;
        public String eventCode;
        /**
         * Stored as a plain Date with no getter that converts it to DateTime.
         */
        public Date beginDate;
        public boolean isCanceled;
        /**
         * A separate flag from beginDate; nothing here ties the two together.
         */
        public boolean isTimeAnnounced;
        public String homeTeam;
        public String awayTeam;
        /**
         * Both scores are strings, not numbers.
         */
        public String homeScore;
        public String awayScore;
        public String location;
        public AppendedGroup appendedGroup;
        /**
         * isHomeTeam and isAwayTeam are independent booleans; nothing prevents both or neither
         * from being true.
         */
        public boolean isHomeTeam;
        public boolean isAwayTeam;
        public String teamCode;
        public String infoText1;
        public String infoText2;
        public String infoText3;
        public String lockerRoomHome;
        public String lockerRoomAway;
    }
}
