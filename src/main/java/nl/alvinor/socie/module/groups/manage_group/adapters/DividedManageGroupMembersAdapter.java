/*
 * Turns member rows into editable ManageGroupMemberView rows when GroupHelper.canAddMembers allows
 * it for the stored group, and otherwise falls back to the parent adapter's read-only rows. Each
 * editable view gets the group and its own ManageGroupMembershipBottomSheetListeners, built from
 * the parent's context and the lifecycle owner given to the constructor. Headers are handled
 * entirely by the parent.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMemberView;
import nl.alvinor.socie.module.groups.manage_group.listeners.ManageGroupMembershipBottomSheetListeners;

public class DividedManageGroupMembersAdapter extends DividedGroupMembersAdapter {

    public DividedManageGroupMembersAdapter(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public WidgetViewHolder onCreateItem(ViewGroup parent) {
        // onBindItem repeats this check and also checks that the holder really holds a
        // ManageGroupMemberView, since the group can change after holders were created.
        if (group != null && GroupHelper.canAddMembers(group)) {
            ManageGroupMemberView view = new ManageGroupMemberView(parent.getContext());
            view.setGroup(group);
            // A new listener object is created for every holder, so each editable row opens its
            // actions with the same lifecycle owner.
            view.setManageGroupMemberShipListeners(new ManageGroupMembershipBottomSheetListeners(parent.getContext(), lifecycleOwner));

            return new WidgetViewHolder(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            return super.onCreateItem(parent);
        }
    }

    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem listItem, int position) {
        if (group != null && GroupHelper.canAddMembers(group)
                && widgetViewHolder.getWidget() instanceof ManageGroupMemberView) {
            // Item content is cast without a check; the storage puts GroupMembershipResponse
            // objects in every member row.
            GroupMembershipResponse membership = (GroupMembershipResponse) listItem.getContent();
            ManageGroupMemberView widget = (ManageGroupMemberView) widgetViewHolder.getWidget();
            widget.setGroupMembership(membership);

        } else {
            super.onBindItem(widgetViewHolder, listItem, position);
        }
    }
}
