/*
 * Keeps its own list of the group's pending invites, filled once from the group's non-members, and
 * binds each entry to an OutstandingInviteView created with the group id. The fragment calls
 * removeInvite after a withdrawal succeeds. That removes the matching entry and tells RecyclerView
 * which position went away. The list is not rebuilt from the group afterwards.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.modules.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersStatus;
import nl.alvinor.socie.model.modules.groups.GroupResponse;

/**
 * The group's non-members with status INVITED, one OutstandingInviteView per row.
 */
public class OutstandingInvitesAdapter extends RecyclerView.Adapter<OutstandingInvitesAdapter.OutstandingInviteViewHolder> {

    private final List<GroupNonMembersResponse> invites = new ArrayList<>();
    private final String groupId;

    public OutstandingInvitesAdapter(GroupResponse group) {
        this.groupId = group._id;

        // A group without non-members gives an empty list rather than a crash, and null entries
        // are skipped. Only INVITED entries are kept, so other statuses never appear as rows.
        if (group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                if (nonMember != null && nonMember.status == GroupNonMembersStatus.INVITED) {
                    invites.add(nonMember);
                }
            }
        }
    }

    public void removeInvite(String membershipId) {
        for (int i = 0; i < invites.size(); i++) {
            GroupNonMembersResponse invite = invites.get(i);
            // Ids are compared without regard to case, and membershipId must be non-null because
            // equalsIgnoreCase is called on it. Entries without an appended membership are
            // skipped.
            if (invite.appendedMembership != null && membershipId.equalsIgnoreCase(invite.appendedMembership._id)) {
                invites.remove(i);
                // Only the first match is removed and the loop stops there. notifyItemRemoved(i)
                // lets the list animate that single row away instead of redrawing everything.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public OutstandingInviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OutstandingInviteView view = new OutstandingInviteView(parent.getContext(), groupId);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OutstandingInviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OutstandingInviteViewHolder holder, int position) {
        holder.view.setMembership(invites.get(position).appendedMembership);
    }

    @Override
    public int getItemCount() {
        return invites.size();
    }

    static final class OutstandingInviteViewHolder extends RecyclerView.ViewHolder {
        private final OutstandingInviteView view;

        private OutstandingInviteViewHolder(@NonNull OutstandingInviteView view) {
            super(view);
            this.view = view;
        }
    }
}
