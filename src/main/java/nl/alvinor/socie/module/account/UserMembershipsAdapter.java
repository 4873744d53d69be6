/*
 * An expandable vertical list adapter for the user's other non-guest memberships in the current
 * community. setUserMemberships takes the first response entry whose community id matches the
 * current community and keeps the memberships worth switching to. It passes the result to the base
 * class through setItems. View types reported by the base class take priority, and every other
 * position becomes a UserMembershipView row.
 */
package nl.alvinor.socie.module.account;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.ExpandableRecyclerViewAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.model.nested.UserMemberships.MembershipsAvailableMembership;

public class UserMembershipsAdapter extends ExpandableRecyclerViewAdapter {

    private static final int MEMBERSHIP_VIEW_TYPE = 1;
    /**
     * Passed to the base adapter's constructor.
     */
    private static final int COLLAPSED_MEMBERSHIP_COUNT = 3;

    public UserMembershipsAdapter() {
        super(COLLAPSED_MEMBERSHIP_COUNT);
    }

    public void setUserMemberships(Iterable<UserMemberships> userMemberships) {
        Community currentCommunity = DataController.getInstance().getCommunity();
        Membership currentMeMembership = DataController.getInstance().getMeMembership();
        // Null when there is no current membership.
        String currentMembershipId = currentMeMembership != null ? currentMeMembership.get_id() : null;
        Collection<MembershipsAvailableMembership> membershipAvailables = new ArrayList<>();
        // Without a current community an empty list is still passed to setItems, which replaces
        // any earlier items.
        if (currentCommunity != null) {
            for (UserMemberships memberships : userMemberships) {
                if (memberships != null && memberships.community != null && memberships.memberships != null && StringHelper.equalsIgnoreCase(memberships.community._id, currentCommunity.get_id())) {
                    for (MembershipsAvailableMembership membership : memberships.memberships) {
                        // For example, with A as the current membership, B as a guest membership
                        // and C as a normal one, only C is kept; null entries or entries without
                        // an appended membership are skipped too.
                        if (membership != null && !membership.isGuest && membership.appendedMembership != null && !StringHelper.equalsIgnoreCase(membership.appendedMembership._id, currentMembershipId)) {
                            membershipAvailables.add(membership);
                        }
                    }
                    // Only the first entry of the current community is used
                    break;
                }
            }
        }
        setItems(membershipAvailables);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MEMBERSHIP_VIEW_TYPE) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            UserMembershipView userMembershipView = new UserMembershipView(parent.getContext());
            RecyclerView.ViewHolder viewHolder = new UserMembershipViewHolder(userMembershipView);
            viewHolder.itemView.setLayoutParams(layoutParams);
            return viewHolder;
        }
        // Any other view type is created by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserMembershipViewHolder) {
            // Items that are not memberships are left unbound in this branch.
            Object item = getItem(position);
            if (item instanceof MembershipsAvailableMembership) {
                AppendedMembership appendedMembership = ((MembershipsAvailableMembership) item).appendedMembership;
                ((UserMembershipViewHolder) holder).view.setMembership(appendedMembership);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A positive value means the base class owns this position; 0 or a negative value falls
        // through to a membership row.
        int viewType = super.getItemViewType(position);
        if (viewType > 0) {
            return viewType;
        }
        return MEMBERSHIP_VIEW_TYPE;
    }

    private final static class UserMembershipViewHolder<V extends UserMembershipView> extends RecyclerView.ViewHolder {

        private final V view;

        private UserMembershipViewHolder(V view) {
            super(view);
            this.view = view;
        }
    }
}
