/*
 * Callbacks for making a member admin, removing admin rights, or ending a membership, each given
 * group and member ids.
 */
package nl.alvinor.socie.module.groups.manage_group.interfaces;

public interface ManageGroupMemberShipListeners {

    void onMakeAdminClickListener(String groupId, String memberId);

    void onRemoveAdminClickListener(String groupId, String memberId);

    void onRemoveMembershipClickListener(String groupId, String memberId);

}
