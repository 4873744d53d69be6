/*
 * Feeds a RecyclerView with the members who requested access to a group, optionally preceded by
 * one group header row. setGroup rebuilds the list by keeping only non-null nonMembers whose
 * status is REQUESTED_ACCESS. When the header flag is set and a group is present, every request
 * row sits one adapter position below its list index. Count, binding and removal all apply this
 * same offset. removeMembership lets MemberRequestView rows drop themselves after accept or
 * cancel.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.modules.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersStatus;
import nl.alvinor.socie.model.modules.groups.GroupResponse;

public class MemberRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region View Types
    private static final int GROUP_HEADER_VIEW_TYPE = 1;
    /**
     * View type for MemberRequestView rows; every position except a visible header uses it.
     */
    private static final int MEMBER_REQUEST_VIEW_TYPE = 2;
    //endregion

    private final List<GroupNonMembersResponse> members = new ArrayList<>();

    private GroupResponse group;

    /**
     * Set without a notify call, so it should be set before the adapter is attached or before the
     * next full refresh.
     */
    private boolean isGroupHeaderVisible;

    public void setGroup(GroupResponse group) {
        this.group = group;

        // The list is rebuilt from scratch on every call, and a null group leaves it empty,
        // followed by a full refresh.
        members.clear();

        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse member : group.nonMembers) {
                if (member != null && member.status == GroupNonMembersStatus.REQUESTED_ACCESS) {
                    members.add(member);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setGroupHeaderVisibile(boolean isGroupHeaderVisible) {
        this.isGroupHeaderVisible = isGroupHeaderVisible;
    }

    public void removeMembership(String id) {
        for (int i = 0; i < members.size(); i++) {
            GroupNonMembersResponse member = members.get(i);

            // Only the first matching id is removed, with ids compared without regard to case.
            if (member != null && id.equalsIgnoreCase(member._id)) {
                members.remove(i);

                // The header offset is applied: with a header shown, removing list index 2
                // notifies adapter position 3.
                notifyItemRemoved(isGroupHeaderVisible && this.group != null ? i + 1 : i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == GROUP_HEADER_VIEW_TYPE) {
            viewHolder = new MemberRequestsGroupHeadereViewHolder(new MemberRequestsGroupHeaderView(parent.getContext()));
        } else {
            // Request rows read group._id at creation, so a group must be set before any request
            // row is built.
            viewHolder = new MemberRequestViewHolder(new MemberRequestView(parent.getContext(), this.group._id));
        }

        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberRequestsGroupHeadereViewHolder && this.group != null) {
            ((MemberRequestsGroupHeadereViewHolder) holder).view.setGroup(this.group.appendedGroup);

        } else if (holder instanceof MemberRequestViewHolder) {
            if (isGroupHeaderVisible && this.group != null) {
                // Undoes the header offset: adapter position 1 maps to members index 0 when a
                // header is shown.
                --position;
            }

            GroupNonMembersResponse nonMember = members.get(position);
            ((MemberRequestViewHolder) holder).view.setMembership(nonMember.appendedMembership);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = members.size();
        // The header counts as an extra item only when it is enabled and a group is set, e.g. 3
        // requests plus a header give 4.
        if (isGroupHeaderVisible && this.group != null) {
            ++itemCount;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isGroupHeaderVisible && position == 0) {
            return GROUP_HEADER_VIEW_TYPE;
        }

        return MEMBER_REQUEST_VIEW_TYPE;
    }

    /**
     * Counts requests only, without the header; the fragment uses it to decide whether to show the
     * empty state.
     */
    public int getMemberCount() {
        return members.size();
    }

    private static final class MemberRequestViewHolder extends RecyclerView.ViewHolder {
        private final MemberRequestView view;

        private MemberRequestViewHolder(@NonNull MemberRequestView view) {
            super(view);

            this.view = view;
        }
    }

    private static final class MemberRequestsGroupHeadereViewHolder extends RecyclerView.ViewHolder {
        private final MemberRequestsGroupHeaderView view;

        private MemberRequestsGroupHeadereViewHolder(@NonNull MemberRequestsGroupHeaderView view) {
            super(view);

            this.view = view;
        }
    }
}
