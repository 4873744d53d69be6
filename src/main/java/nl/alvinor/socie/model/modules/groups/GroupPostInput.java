/*
 * Request body for creating a group with name, image, color, access and visibility.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

public class GroupPostInput implements Serializable {
    public String name;
    /**
     * Defaults to PUBLIC and VISIBLE unless the caller overwrites them.
     */
    public GroupAccess access = GroupAccess.PUBLIC;
    public GroupVisibility visibility = GroupVisibility.VISIBLE;
    public String image_id;
    public String color;
}
