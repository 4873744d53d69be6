/*
 * Serializable member summary embedded in other responses. It carries name parts, avatar letters,
 * photo references, a visibility flag, and tennis identifier and rating strings.
 */
package nl.alvinor.socie.model.modules.memberships;

import java.io.Serializable;

public class AppendedMembership implements Serializable {
    public String _id;
    public String externalReference;
    public String firstName;
    public String fullName;
    public String photo;
    public String image_id;
    public String lastName;
    public String middleName;
    public String avatarLetters;
    public boolean isVisible;
    public String tennisBondsnummer;
    public String tennisRatingSingle;
    public String tennisRatingDouble;
    public String tennisRatingPadel;
}
