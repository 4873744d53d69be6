/*
 * Editable profile subset holding only an id, a photo, an image id and about text.
 */
package nl.alvinor.socie.model.modules.memberships;

public class CommunityEditableScipioMembership {
    public String _id;
    public String photo;
    public String image_id;
    public String about;
}
