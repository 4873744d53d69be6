/*
 * Shows a group's members in a list split into sections, with plain text header rows and
 * WidgetGroupMembership member rows. setGroup stores the group and replaces the list items with a
 * DividedGroupMembersStorage built from it, so it must be called before any rows appear. The base
 * class calls the create and bind methods for headers and items. The stored group and lifecycle
 * owner stay protected so the managing subclass can read them.
 */
package nl.alvinor.socie.module.groups.manage_group.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.adapter.base.v2.AbstractDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.module.groups.manage_group.adapters.storage.DividedGroupMembersStorage;
import nl.alvinor.socie.module.members.WidgetGroupMembership;
import nl.alvinor.socie.widget.text.TextViewRowWidget;

public class DividedGroupMembersAdapter extends AbstractDividedAdapter {

    protected LifecycleOwner lifecycleOwner;
    /**
     * Null until setGroup runs; the managing subclass checks it before choosing a row view.
     */
    protected GroupResponse group;

    public DividedGroupMembersAdapter(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setGroup(Context context, GroupResponse group) {
        this.group = group;
        this.setListItems(new DividedGroupMembersStorage(context, group));
    }

    @Override
    public WidgetViewHolder onCreateItem(ViewGroup parent) {
        return new WidgetViewHolder(new WidgetGroupMembership(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public WidgetViewHolder onCreateHeader(ViewGroup parent) {
        return new WidgetViewHolder(new TextViewRowWidget(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindHeader(WidgetViewHolder widgetViewHolder, ListItem listItem, int position) {
        TextViewRowWidget widget = (TextViewRowWidget) widgetViewHolder.getWidget();
        // Header content is a formatted string from the storage, so String.valueOf only turns it
        // into text.
        widget.setText(String.valueOf(listItem.getContent()));
    }

    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem listItem, int position) {
        WidgetGroupMembership widget = (WidgetGroupMembership) widgetViewHolder.getWidget();
        widget.setGroupMembership((GroupMembershipResponse) listItem.getContent());
    }
}
