/*
 * Partial update of a group's name, description, image, color, access, visibility and state.
 */
package nl.alvinor.socie.model.modules.groups;

import nl.alvinor.socie.model.modules.documents.DocumentState;

public class GroupPatchInput {
    public String name;
    public String about;
    public String image_id;
    public String color;
    /**
     * Boxed, so null can be told apart from false.
     */
    public Boolean canRequestAccess;

    public DocumentState state;
    public GroupAccess access;
    public GroupVisibility visibility;
}
