/*
 * Bundles a ladder league's preferences, its participants and its upcoming and played matches, all
 * in public fields with no behaviour.
 */
package nl.alvinor.socie.model.partners.allunited;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class LadderLeagueStanding {

    public LadderLeaguePreferences preferences;
    public List<LadderLeagueMembership> participants;
    public List<LadderLeagueMatch> matchesUpcoming;
    public List<LadderLeagueMatch> matchesPlayed;

    public static class LadderLeaguePreferences {
        public String type;
        public String courseCode;
        public boolean canRegister;
    }

    public static class LadderLeagueMembership {
        public AppendedMembership appendedMembership;
        public String externalReference;
        /**
         * A primitive int that defaults to 0 when unset.
         */
        public int level;
        public boolean challengeable;
    }

    public static class LadderLeagueMatch {
        public String matchId;
        /**
         * Each side of a match is given both as an AppendedMembership and as an external reference
         * string, set on their own, so either can be missing.
         */
        public AppendedMembership challengerAppendedMembership;
        public AppendedMembership challengedAppendedMembership;
        public String challengerExternalReference;
        public String challengedExternalReference;
        public Date beginDate;
        /**
         * Results and status are plain strings; each side has its own submitted flag, and both
         * default to false.
         */
        public String challengerResult;
        public String challengedResult;
        public String challengeStatus;
        public boolean challengerSubmitted;
        public boolean challengedSubmitted;
    }
}
