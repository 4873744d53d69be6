/*
 * Enumeration of app type values; Community itself stores its app type as a plain String.
 */
package nl.alvinor.socie.model.enums;

public enum AppType {
    SOCIE,
    TENNIS,
    SPORT,
    ATHLETICS,
    GYMNASTICS,
    UNION,
    CHURCH,
    RKK,
    SCOUTING_NL,
    CONGRESSUS_STUDENT,
    CONGRESSUS_PROFESSIONAL,
    CONGRESSUS_GENERIC,
}
