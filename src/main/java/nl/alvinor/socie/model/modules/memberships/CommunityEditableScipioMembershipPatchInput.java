/*
 * Request body that updates the photo, image id and about text of a profile.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityEditableScipioMembershipPatchInput {
    public String photo;
    public String image_id;
    public String about;
}
