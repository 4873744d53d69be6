/*
 * Builds the sectioned member list: an admins header with the admin count, the admins from
 * GroupHelper, a members header with the group's membership count, then every membership. For
 * example, two admins and five memberships give nine items: header, two admins, header, five
 * members.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters.storage;

import android.content.Context;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.v2.models.AdapterStorage;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.donations.models.ListItem;

public class DividedGroupMembersStorage extends AdapterStorage {

    public DividedGroupMembersStorage(@Nullable Context context, @Nullable GroupResponse group) {
        if (context == null) {
            return;
        }
        this.clear();

        // If any of these is null the list stays empty.
        if (group != null && group.appendedGroup != null && group.groupMemberships != null) {
            for (GroupMembershipResponse item : GroupHelper.getGroupMembershipAdmins(group)) {
                this.items.add(new ListItem<>(item));
            }
            if (this.items.size() > 0) {
                // The count is taken before the header is inserted at index 0, so it equals the
                // number of admins; without admins no header is added.
                this.items.add(0, new ListItem<>(context.getString(R.string.common_admins_count, String.valueOf(this.items.size())), 1));
            }

            this.items.add(new ListItem<>(context.getString(R.string.common_members_count, String.valueOf(group.appendedGroup.membershipCount)), 1));

            for (GroupMembershipResponse item : group.groupMemberships) {
                this.items.add(new ListItem<>(item));
            }
        }
    }
}
