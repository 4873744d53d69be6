/*
 * Serializable data holder for the result of one match. Score and points are each a Stats pair of
 * home and away strings, and each Side lists the teams that played under it.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

import org.joda.time.DateTime;

public class CompetitionScore implements Serializable {


    public String matchId;
    public String matchNumber;
    public DateTime matchDate;
    public String winnerSide;
    public Stats score;
    public Stats points;
    public Side home;
    public Side away;

    public static class Stats implements Serializable {
        public String home;
        public String away;
    }

    public static class Side implements Serializable {

        public String competitorId;
        public String matchNameLong;
        public String matchNameShort;
        public String matchLogoLink;
        /**
         * An array, so one side can be made up of several teams.
         */
        public Team[] teams;

        public static class Team implements Serializable {
            public String competitorId;
            public String competitorName;
            public String teamCode;
            public String clubId;
            public String clubName;
        }

    }

}
