/*
 * Fixed set of 29 module kinds, from OVERVIEW to LOCATIONS. Module keeps its type as a String, so
 * nothing shown converts between the two. Reordering these constants changes their ordinal values.
 */
package nl.alvinor.socie.model.modules;

public enum ModuleType {
    OVERVIEW,
    NEWS,
    DOCUMENTS,
    EVENTS,
    MEDIA,
    SOCIAL,
    MEMBERS,
    LADDERLEAGUE,
    TENNIS_COURT_OVERVIEW,
    TENNIS_COURT_RESERVATION,
    TENNIS_KNLTB,
    TEAMS,
    WEBSITES,
    SURVEYS,
    DONATIONS,
    CHURCH_PLEDGES,
    SCIPIO_PLEDGES,
    INFORMATION,
    SPONSORS,
    NOTIFICATIONS,
    STATISTICS,
    BARTAB,
    MOMENTS,
    MATCHES,
    BIRTHDAYS,
    ALLUNITED_SHIFTS,
    ALLUNITED_ACTIVITIES,
    GROUPS,
    LOCATIONS

}
