/*
 * Recycler adapter showing AppendedGroup items as DiscoverGroupView rows, with one join-button
 * setting shared by every row.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class DiscoverGroupsAdapter extends CustomRecycleAdapter<AppendedGroup> {

    private boolean isJoinVisible;

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscoverGroupView widget = new DiscoverGroupView(parent.getContext());
        // Rows fill the list's width and take their content's height.
        return new WidgetViewHolder(widget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        AppendedGroup group = getContent(position);

        DiscoverGroupView widget = (DiscoverGroupView) holder.getWidget();
        widget.setGroup(group);
        // Set on every bind, so a recycled row does not keep the setting of an earlier list.
        widget.setJoinVisibility(isJoinVisible);
    }

    public void setGroups(Collection<AppendedGroup> groups, boolean isJoinVisible) {
        // Copies the collection, so later changes to the caller's collection show only after
        // another setGroups call. All rows are redrawn because both content and join visibility
        // may have changed.
        setContent(new ArrayList<>(groups));

        this.isJoinVisible = isJoinVisible;
        notifyDataSetChanged();
    }

}
