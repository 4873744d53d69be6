/*
 * Extends the flat membership list so that rows become editable ManageGroupMemberView views when
 * the group allows adding members. setContent takes the whole group, keeps it for deciding which
 * row view to create, and hands its membership array to the parent, whose storage then filters it.
 * Binding chooses the editable path by the actual widget type of the holder. As a result, holders
 * made before or after a group change bind with the matching cast.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMemberView;
import nl.alvinor.socie.module.groups.manage_group.listeners.ManageGroupMembershipBottomSheetListeners;

public class ManageGroupMemberShipAdapter extends GroupMembershipAdapter {

    /**
     * Set by setContent even when the list update is skipped, so a later null group switches new
     * holders to read-only rows.
     */
    private GroupResponse group;

    public ManageGroupMemberShipAdapter(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    public void setContent(GroupResponse group) {
        this.group = group;
        // With a null group or membership array the existing list is left as it was; List.of also
        // throws if the array holds a null entry.
        if (group != null && group.groupMemberships != null) {
            super.setContent(List.of(group.groupMemberships));
        }
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder type decides which cast succeeds, so onBindViewHolder checks the widget
        // type of each holder.
        if (group != null && GroupHelper.canAddMembers(group)) {
            ManageGroupMemberView view = new ManageGroupMemberView(parent.getContext());
            view.setGroup(group);
            view.setManageGroupMemberShipListeners(new ManageGroupMembershipBottomSheetListeners(parent.getContext(), lifecycleOwner));
            return new WidgetViewHolder(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder widgetViewHolder, int position) {
        if (widgetViewHolder.getWidget() instanceof ManageGroupMemberView) {
            ListItem listItem = getListItem(position);
            GroupMembershipResponse membership = (GroupMembershipResponse) listItem.getContent();
            ManageGroupMemberView widget = (ManageGroupMemberView) widgetViewHolder.getWidget();
            widget.setGroupMembership(membership);

        } else {
            super.onBindViewHolder(widgetViewHolder, position);
        }
    }
}
