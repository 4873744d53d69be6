package nl.alvinor.socie.module.allunited_shifts.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.module.allunited_shifts.widgets.WidgetGroupSmall;

/**
 * Small variant: one compact group row replaces the compact volunteer list when a group appearance
 * exists.
 */
public class AdapterGroupVolunteersSmall extends AdapterVolunteersSmall {

    private static final int VIEW_TYPE_GROUP = Integer.MIN_VALUE;

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The group row has its own view type, so holders are never reused across row kinds.
        if (viewType == VIEW_TYPE_GROUP) {
            return new WidgetViewHolder<>(new WidgetGroupSmall(parent.getContext()));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        // The instanceof check keeps a recycled volunteer holder from being cast to a group widget
        // when the data changed between create and bind.
        if (hasAppendedGroup() && holder.getWidget() instanceof WidgetGroupSmall) {
            //There is only a group, the list is empty. Therefore use the first item to fill the group.
            WidgetGroupSmall widgetGroupSmall = (WidgetGroupSmall) holder.getWidget();
            widgetGroupSmall.updateContent(GroupHelper.getFirstGroupAppearance(volunteers));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (hasAppendedGroup()) {
            return VIEW_TYPE_GROUP;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Count is 1 whenever a group is present, however many volunteers there are.
        if (hasAppendedGroup()) {
            //When we have a group at the bottom, getItemCount should return 1 to show that group.
            return 1;
        } else {
            return super.getItemCount();
        }
    }

    /**
     * @return true when there is no list but one item with a group at the bottom.
     */
    public boolean hasAppendedGroup() {
        // Same rule as the full-size adapter: a non-null first group appearance means group mode.
        return GroupHelper.getFirstGroupAppearance(volunteers) != null;
    }
}
