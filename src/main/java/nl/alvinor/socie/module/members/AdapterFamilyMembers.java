/*
 * Shows a list of family memberships, one WidgetFamilyMember per entry. setMemberships replaces
 * the backing list and redraws everything, and onBindViewHolder hands each widget its own entry
 * plus the shared meMembership, so both setters should run before binding for every widget to see
 * both values.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityMembershipResponse;

public class AdapterFamilyMembers extends RecyclerView.Adapter<AdapterFamilyMembers.WidgetFamilyMemberViewHolder> {
    /**
     * Backing list owned by the adapter; setMemberships refills it in place rather than swapping
     * in the caller's array.
     */
    private final ArrayList<AppendedMembership> memberships = new ArrayList<>();

    private CommunityMembershipResponse meMembership;

    public void setMemberships(AppendedMembership[] memberships) {
        this.memberships.clear();
        this.memberships.addAll(Arrays.asList(memberships));
        notifyDataSetChanged();
    }

    /**
     * Only stores the value and does not notify, so widgets already bound keep the old value until
     * they are rebound, for example after the next setMemberships call.
     */
    public void setMeMembership(CommunityMembershipResponse meMembership) {
        this.meMembership = meMembership;
    }

    @NonNull
    @Override
    public WidgetFamilyMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item is as wide as its content and as tall as the list.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WidgetFamilyMember widgetFamilyMember = new WidgetFamilyMember(parent.getContext());
        widgetFamilyMember.setLayoutParams(params);

        return new WidgetFamilyMemberViewHolder(widgetFamilyMember);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetFamilyMemberViewHolder holder, int position) {
        final AppendedMembership appendedMembership = memberships.get(position);

        holder.widget.setMembership(appendedMembership);
        holder.widget.setMeMembership(meMembership);
    }

    @Override
    public int getItemCount() {
        return memberships.size();
    }

    static class WidgetFamilyMemberViewHolder extends RecyclerView.ViewHolder {

        private final WidgetFamilyMember widget;

        public WidgetFamilyMemberViewHolder(WidgetFamilyMember widget) {
            super(widget);

            this.widget = widget;
        }
    }
}
