/*
 * Wraps each membership in a list item, keeping every one that has an appended membership. For
 * example, A (appended), B (none), C (appended), D (none) keeps A, B and C and drops D.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters.storage;

import nl.alvinor.socie.adapter.base.v2.models.AdapterStorage;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.module.donations.models.ListItem;

public class GroupMembersStorage extends AdapterStorage {

    public GroupMembersStorage(Iterable<GroupMembershipResponse> members) {
        this.items.clear();

        // A null iterable leaves the list empty.
        if (members != null) {
            // Only the first membership without an appended membership is kept
            boolean allowWithoutMembership = true;
            for (GroupMembershipResponse membership : members) {
                if (membership.appendedMembership != null || allowWithoutMembership) {
                    items.add(new ListItem(membership));
                    if (membership.appendedMembership == null) {
                        allowWithoutMembership = false;
                    }
                }
            }
        }
    }
}
