package nl.alvinor.socie.module.allunited_shifts.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.module.members.WidgetGroup;

/**
 * Shows the volunteer list, or, when the volunteers contain a group appearance, a single group row
 * in place of the list.
 */
public class AdapterGroupVolunteers extends AdapterVolunteers {

    private static final int VIEW_TYPE_GROUP = Integer.MIN_VALUE;

    public AdapterGroupVolunteers(String moduleId, AllUnitedShift allUnitedShift) {
        super(moduleId, allUnitedShift);
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The group row has its own view type, so holders are never reused across row kinds.
        if(viewType == VIEW_TYPE_GROUP) {
            return new WidgetViewHolder<>(new WidgetGroup(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        if(hasAppendedGroup()) {
            //There is only a group, the list is empty.
            WidgetGroup widgetGroup = (WidgetGroup) holder.getWidget();
            // The group shown is the first group appearance found among the volunteers.
            widgetGroup.setGroup(GroupHelper.getFirstGroupAppearance(volunteers));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(hasAppendedGroup()) {
            return VIEW_TYPE_GROUP;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        if(hasAppendedGroup()) {
            //When we have a group at the bottom, getItemCount should return 1 to show that group.
            return 1;
        } else {
            return super.getItemCount();
        }
    }

    /**
     *
     * @return true when there is no list but one item with a group at the bottom.
     */
    public boolean hasAppendedGroup() {
        // Any group appearance among the volunteers switches the whole adapter to the single group
        // row.
        return GroupHelper.getFirstGroupAppearance(volunteers) != null;
    }
}
