/*
 * Shows group search results in a RecyclerView. setGroups replaces the adapter's content with the
 * given array. Each row is a new WidgetGroup wrapped in a WidgetViewHolder, and binding hands that
 * widget the item at the row's position.
 */
package nl.alvinor.socie.module.members.search_groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Arrays;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;
import nl.alvinor.socie.module.members.WidgetGroup;

public class SearchGroupsAdapter extends CustomRecycleAdapter<MembersModuleGroupResponse> {

    public void setGroups(MembersModuleGroupResponse... groups) {
        setContent(Arrays.asList(groups));
    }

    @NonNull
    @Override
    public WidgetViewHolder<WidgetGroup> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WidgetViewHolder<>(new WidgetGroup(parent.getContext()));
    }

    /**
     * The cast holds because onCreateViewHolder wraps a WidgetGroup for every view type.
     */
    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        ((WidgetGroup) holder.getWidget()).setGroup(getContent(position));
    }

}
