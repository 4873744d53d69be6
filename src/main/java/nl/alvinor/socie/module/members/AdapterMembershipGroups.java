/*
 * Lists a membership's groups as WidgetGroup rows, with a single view type and no section headers.
 * setGroups copies the given list into the adapter's own list and rebinds every row, so later
 * changes to the caller's list appear only after setGroups is called again.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

/**
 * Groups of a membership, one row each; a tap opens the group.
 */
public class AdapterMembershipGroups extends RecyclerView.Adapter<AdapterMembershipGroups.WidgetGroupViewHolder> {

    private final List<AppendedGroup> groups = new ArrayList<>();

    public void setGroups(List<AppendedGroup> groups) {
        // Clearing before adding replaces the rows rather than appending to them. The argument
        // must not be null, because addAll would throw.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WidgetGroup widget = new WidgetGroup(parent.getContext());
        widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new WidgetGroupViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetGroupViewHolder holder, int position) {
        holder.widget.setGroup(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * It is package-private so the adapter's generic type can name it. Its constructor is private,
     * so only this adapter creates holders.
     */
    static final class WidgetGroupViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroup widget;

        private WidgetGroupViewHolder(WidgetGroup widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
