/*
 * Plain Serializable data holder for one competition match: identifiers, schedule status,
 * discipline, season, pool and schedule codes with display names, plus nested venue, match area
 * and the two sides. It has no behaviour, and all fields are public and read or written directly.
 * The nested classes are static and Serializable too, so the whole object graph, including the
 * Joda DateTime, can be serialized together.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

import org.joda.time.DateTime;

public class CompetitionMatch implements Serializable {

    public String competitionId;
    public String poolId;
    public String matchId;
    public String matchNumber;
    /**
     * A Joda-Time DateTime rather than java.util.Date, so the value keeps its time zone along with
     * the instant.
     */
    public DateTime matchDate;
    public String matchScheduleStatusCode;
    public String matchScheduleStatusName;
    public String disciplineCode;
    public String disciplineName;
    public String seasonCode;
    public String seasonName;
    public String poolName;
    public String poolNumber;
    public String scheduleCode;
    public String scheduleName;
    public Venue venue;
    public MatchArea matchArea;
    /**
     * Home and away share the Club type, so only the field that holds a Club tells which side it
     * played.
     */
    public Club home;
    public Club away;

    public static class Venue implements Serializable {

        public String venueId;
        public String venueName;
        public String street;
        public String houseNumber;
        public String postalCode;
        public String city;
        public String countryCode;
        public String email;
        public String phone1;
        public String phone2;
        public String teamCode;

    }

    public static class MatchArea implements Serializable {

        public String typeCode;
        public String typeName;
        public String matchAreaId;
        public String matchAreaCode;
        public String matchAreaName;

    }

    public static class Club implements Serializable {

        public String competitorId;
        public String competitorName;
        public String teamCode;
        public String clubId;
        public String clubName;
        public String matchLogoLink;
        public String matchNameLong;
        public String matchNameShort;

    }

}
