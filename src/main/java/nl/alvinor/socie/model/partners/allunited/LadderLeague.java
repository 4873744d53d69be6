/*
 * Holds a course name and course code pair for a ladder league.
 */
package nl.alvinor.socie.model.partners.allunited;

public class LadderLeague {
    public String course;
    public String coursecode;
}
