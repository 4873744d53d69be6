/*
 * Feeds group memberships into the expandable base adapter, which is built with a cap on how many
 * items are visible. setGroupMemberships filters the responses and passes them to setItems.
 * getItemViewType leaves positive types to the base class and maps all others to one membership
 * row, which onCreateViewHolder and onBindViewHolder build and fill with a WidgetGroupMembership.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.adapter.ExpandableRecyclerViewAdapter;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;

public class AdapterGroupMemberships extends ExpandableRecyclerViewAdapter {

    private static final int VIEW_TYPE_MEMBERSHIP = 1;

    /**
     * Cap used by the no-argument constructor; the other constructors take their own.
     */
    private static final int MAX_VISIBLE_MEMBERS = 6;

    /**
     * Passed to every bound widget; false unless the three-argument constructor sets it.
     */
    private boolean showComments;

    public AdapterGroupMemberships() {
        super(MAX_VISIBLE_MEMBERS);
    }

    public AdapterGroupMemberships(int maxVisibleMembers) {
        super(maxVisibleMembers);
    }

    public AdapterGroupMemberships(int maxVisibleMembers, boolean showComments) {
        super(maxVisibleMembers);

        this.showComments = showComments;
    }

    public void setGroupMemberships(GroupMembershipResponse... groupMembershipResponse) {
        setGroupMemberships(Arrays.asList(groupMembershipResponse));
    }

    /**
     * Example: responses A (no appended membership), B (appended) and C (no appended) become A, B;
     * C is dropped because A already used the one slot for responses without one.
     */
    public void setGroupMemberships(Iterable<GroupMembershipResponse> groupMembershipResponses) {
        Collection<GroupMembershipResponse> groupMembershipResponseCollection = new ArrayList<>();

        // Only the first response without an appended membership is kept
        boolean hasNoAppendedMembership = true;
        for (GroupMembershipResponse groupMembershipResponse : groupMembershipResponses) {
            if (groupMembershipResponse.appendedMembership != null || hasNoAppendedMembership) {
                groupMembershipResponseCollection.add(groupMembershipResponse);
            } else {
                // Dropped responses go neither into the list nor through the flag check below.
                continue;
            }

            // Cleared only after a response without an appended membership has been added, so
            // responses that have one never use up the slot.
            if (groupMembershipResponse.appendedMembership == null) {
                hasNoAppendedMembership = false;
            }
        }

        setItems(groupMembershipResponseCollection);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MEMBERSHIP) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WidgetGroupMembership widgetScipioMinimalMembership = new WidgetGroupMembership(parent.getContext());
            widgetScipioMinimalMembership.setLayoutParams(params);

            return new WidgetGroupMembershipViewHolder(widgetScipioMinimalMembership);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WidgetGroupMembershipViewHolder) {
            WidgetGroupMembershipViewHolder membershipViewHolder = (WidgetGroupMembershipViewHolder) holder;
            // The cast assumes the item at this position is one of the responses handed to
            // setItems, since this holder type is only created for positions typed as memberships.
            GroupMembershipResponse membership = (GroupMembershipResponse) getItem(position);

            membershipViewHolder.widget.setGroupMembership(membership, showComments);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final int itemViewType = super.getItemViewType(position);

        // Positive types belong to the base adapter and keep its own holders; zero or negative
        // ones are shown as membership rows.
        if (itemViewType > 0) {
            return itemViewType;
        } else {
            return VIEW_TYPE_MEMBERSHIP;
        }
    }

    private static final class WidgetGroupMembershipViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroupMembership widget;

        private WidgetGroupMembershipViewHolder(WidgetGroupMembership widget) {
            super(widget);

            this.widget = widget;
        }
    }
}
