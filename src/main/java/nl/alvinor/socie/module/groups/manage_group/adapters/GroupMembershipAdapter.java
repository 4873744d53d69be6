/*
 * Lists group memberships in a flat RecyclerView with one WidgetGroupMembership row each.
 * setContent wraps the memberships in a GroupMembersStorage, which drops extra entries that have
 * no appended membership, and rows are then bound by position. The view type is ignored, so every
 * holder is the same kind unless a subclass overrides creation.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.adapter.base.v2.AbstractRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.groups.manage_group.adapters.storage.GroupMembersStorage;
import nl.alvinor.socie.module.members.WidgetGroupMembership;

public class GroupMembershipAdapter extends AbstractRecycleAdapter {

    /**
     * Only stored here; the managing subclass uses it to build bottom-sheet listeners.
     */
    protected LifecycleOwner lifecycleOwner;

    public GroupMembershipAdapter(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setContent(Iterable<GroupMembershipResponse> membership) {
        // A null iterable gives an empty storage, since GroupMembersStorage clears its items and
        // then skips the loop.
        this.setListItems(new GroupMembersStorage(membership));
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WidgetGroupMembership membershipWidget = new WidgetGroupMembership(parent.getContext());
        return new WidgetViewHolder(membershipWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder widgetViewHolder, int position) {
        ListItem listItem = getListItem(position);
        GroupMembershipResponse membership = (GroupMembershipResponse) listItem.getContent();

        WidgetGroupMembership widgetGroupMembership = (WidgetGroupMembership) widgetViewHolder.getWidget();
        widgetGroupMembership.setGroupMembership(membership);
    }
}
