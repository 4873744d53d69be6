/*
 * Turns a list of family memberships into presence rows for one event and group. It keeps the list
 * it was given rather than a copy, so whoever owns that list changes its contents in place and
 * then calls notifyDataSetChanged for the rows to follow.
 */
package nl.alvinor.socie.module.events.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.events.WidgetFamilyMemberPresence;

public class AdapterFamilyMembers extends RecyclerView.Adapter<AdapterFamilyMembers.WidgetFamilyMemberPresenceViewHolder> {

    // Variables
    private final Event event;
    private final Group group;
    /**
     * Must not be changed without notifying the adapter, because getItemCount and binding read it
     * directly.
     */
    private final List<AppendedMembership> familyMembers;

    // Constructors
    public AdapterFamilyMembers(Event event, Group group, List<AppendedMembership> familyMembers) {
        this.event = event;
        this.group = group;
        this.familyMembers = familyMembers;
    }

    // Overridden methods

    @NonNull
    @Override
    public WidgetFamilyMemberPresenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WidgetFamilyMemberPresence widget = new WidgetFamilyMemberPresence(parent.getContext());
        widget.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new WidgetFamilyMemberPresenceViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterFamilyMembers.WidgetFamilyMemberPresenceViewHolder holder, int position) {
        // Each bind passes the same event and group, and the row may then replace the group with
        // the one its registration names.
        AppendedMembership member = familyMembers.get(position);
        holder.widget.updateContents(event, group, member);
    }

    @Override
    public int getItemCount() {
        return familyMembers.size();
    }

    static class WidgetFamilyMemberPresenceViewHolder extends RecyclerView.ViewHolder {
        private final WidgetFamilyMemberPresence widget;
        public WidgetFamilyMemberPresenceViewHolder(WidgetFamilyMemberPresence widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
