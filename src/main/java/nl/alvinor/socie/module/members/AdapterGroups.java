/*
 * Builds the grouped list of a members module from an array of groups, inserting the section label
 * strings that the base adapter renders as headers. setGroups flattens the array into the shared
 * items list. The overrides add a group row type on top of the base's section type and pass
 * everything else to the base, so header rows, section names and fast-scroll heights keep working.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;

/**
 * Groups of a members module, with a section label before each new section.
 */
public class AdapterGroups extends AbstractAdapterMembers {

    /**
     * Differs from the base's section type 1 and the default type 0.
     */
    private static final int VIEW_TYPE_GROUP = 2;

    /**
     * Height reported to the fast scroller for each group row. Together with the header height, it
     * is used to estimate the scroll position.
     */
    private static final int VIEW_TYPE_GROUP_HEIGHT = 200;

    /**
     * The groups are expected to be sorted by section already.
     */
    public void setGroups(MembersModuleGroupResponse[] groups) {
        items.clear();

        String previousSection = null;
        for (MembersModuleGroupResponse group : groups) {
            // A label is added only when the section changes: sections A, A, B give A, group,
            // group, B, group. A group without a section gets no label, and the next sectioned
            // group after it gets one even if it repeats the earlier section.
            if (group.section != null && !group.section.equals(previousSection)) {
                items.add(group.section);
            }
            previousSection = group.section;

            items.add(group);
        }

        // The whole list is rebuilt, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GROUP) {
            WidgetGroup widget = new WidgetGroup(parent.getContext());
            widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new WidgetGroupViewHolder(widget);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Headers and any other rows go to the base, which binds String items.
        if (holder instanceof WidgetGroupViewHolder && item instanceof MembersModuleGroupResponse) {
            ((WidgetGroupViewHolder) holder).widget.setGroup((MembersModuleGroupResponse) item);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && items.get(position) instanceof MembersModuleGroupResponse) {
            return VIEW_TYPE_GROUP;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Object item = items.get(position);

        if (item instanceof MembersModuleGroupResponse) {
            // A group reports its own section, so the fast-scroll popup shows it while a group row
            // is under the thumb. A group without a section gives an empty name.
            String section = ((MembersModuleGroupResponse) item).section;
            return section != null ? section : "";
        }
        return super.getSectionName(position);
    }

    @Override
    public int getViewTypeHeight(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int viewType) {
        if (viewType == VIEW_TYPE_GROUP) {
            return VIEW_TYPE_GROUP_HEIGHT;
        }
        return super.getViewTypeHeight(recyclerView, viewHolder, viewType);
    }

    private static final class WidgetGroupViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroup widget;

        private WidgetGroupViewHolder(WidgetGroup widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
