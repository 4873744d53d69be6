/*
 * Shows a list of groups in a recycler, one MyGroupView per row. Each row is wrapped in a
 * WidgetViewHolder at wrap-content size, and binding hands the group at that position to the row.
 */
package nl.alvinor.socie.module.groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class MyGroupsAdapter extends CustomRecycleAdapter<AppendedGroup> {
    public void setGroups(Collection<AppendedGroup> groups) {
        // The groups are copied into a new list, so later changes to the caller's collection do
        // not change the rows. The whole list is refreshed because all of the content is replaced.
        this.setContent(new ArrayList<>(groups));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetViewHolder<MyGroupView> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyGroupView myGroupView = new MyGroupView(parent.getContext());

        return new WidgetViewHolder<>(myGroupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        AppendedGroup group = getContent(position);

        MyGroupView groupView = (MyGroupView) holder.getWidget();
        groupView.setGroup(group);
    }
}
