/*
 * Request body naming one membership to add to a group.
 */
package nl.alvinor.socie.model.modules.groups;

public class GroupMembershipsPostInput {
    public String membership_id; // memberships._id

    /**
     * Keeps the given id as is; the no-argument constructor leaves it null.
     */
    public GroupMembershipsPostInput(String membership_id) {
        this.membership_id = membership_id;
    }

    public GroupMembershipsPostInput() {
    }

}
