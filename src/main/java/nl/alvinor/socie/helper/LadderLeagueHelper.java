/*
 * Answers questions about a community's upcoming ladder league matches, as held in DataController.
 * It tells whether the current user has challenged a given member, whether that member has
 * challenged the user, and which upcoming match involves a member. Members are matched by external
 * reference, ignoring case, against the user's membership reference from DataController.
 */
package nl.alvinor.socie.helper;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;

public class LadderLeagueHelper {

    /**
     * True when some upcoming match has the current user as challenger and externalReference as
     * the challenged member. The standing is fetched again for the loop, and the user's reference
     * is read on each pass. The standing must not be null here, as it is dereferenced without a
     * check.
     */
    public static boolean isChallenged(String communityId, String externalReference) {
        List<LadderLeagueStanding.LadderLeagueMatch> matchesUpcomingNew = DataController.getInstance().getLadderLeagueStanding(communityId).matchesUpcoming;

        if (matchesUpcomingNew != null) {
            for (LadderLeagueStanding.LadderLeagueMatch match : DataController.getInstance().getLadderLeagueStanding(communityId).matchesUpcoming) {
                String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
                if (match.challengerAppendedMembership != null &&
                        match.challengerAppendedMembership.externalReference.equalsIgnoreCase(myExternalReference) &&
                        match.challengedAppendedMembership != null &&
                        match.challengedAppendedMembership.externalReference.equalsIgnoreCase(externalReference)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The mirror of isChallenged with the roles swapped: externalReference must be the challenger
     * and the current user the challenged member. Like isChallenged, it needs a non-null standing.
     */
    public static boolean isChallenger(String communityId, String externalReference) {
        List<LadderLeagueStanding.LadderLeagueMatch> matchesUpcomingNew = DataController.getInstance().getLadderLeagueStanding(communityId).matchesUpcoming;

        if (matchesUpcomingNew != null) {
            for (LadderLeagueStanding.LadderLeagueMatch match : DataController.getInstance().getLadderLeagueStanding(communityId).matchesUpcoming) {
                String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
                if (match.challengerAppendedMembership != null &&
                        match.challengerAppendedMembership.externalReference.equalsIgnoreCase(externalReference) &&
                        match.challengedAppendedMembership != null &&
                        match.challengedAppendedMembership.externalReference.equalsIgnoreCase(myExternalReference)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first upcoming match, in list order, that has externalReference on either side.
     * It gives null when the standing or its list is missing, or when no match involves that
     * member. Sides with a null membership are skipped.
     */
    public static LadderLeagueStanding.LadderLeagueMatch getMatch(String communityId, String externalReference) {
        LadderLeagueStanding ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(communityId);
        List<LadderLeagueStanding.LadderLeagueMatch> matchesUpcomingNew = ladderLeagueStanding != null ? ladderLeagueStanding.matchesUpcoming : null;

        if (matchesUpcomingNew != null) {
            for (LadderLeagueStanding.LadderLeagueMatch match : matchesUpcomingNew) {
                if ((match.challengerAppendedMembership != null &&
                        match.challengerAppendedMembership.externalReference.equalsIgnoreCase(externalReference)) ||
                        (match.challengedAppendedMembership != null &&
                        match.challengedAppendedMembership.externalReference.equalsIgnoreCase(externalReference))) {
                    return match;
                }
            }
        }

        return null;
    }
}
