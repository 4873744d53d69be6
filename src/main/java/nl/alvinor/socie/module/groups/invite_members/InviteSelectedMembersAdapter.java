/*
 * Shows a fixed list of members, each drawn as a check box row that receives a selection list
 * shared with the caller and no group. Position maps straight into the members list, with no
 * header items, and every row uses the same view type.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.modules.memberships.MembersResponse;

public class InviteSelectedMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MembersResponse> members;
    /**
     * Kept separate from members: rows display one list while check boxes read the other.
     */
    private final List<MembersResponse> selectedMembers;

    public InviteSelectedMembersAdapter(List<MembersResponse> members, List<MembersResponse> selectedMembers) {
        this.members = members;
        this.selectedMembers = selectedMembers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams layoutParames = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Unlike the search screen's adapter, rows here get a null group.
        MemberCheckBoxView view = new MemberCheckBoxView(parent.getContext(), null, selectedMembers);
        view.setLayoutParams(layoutParames);

        return new MemberCheckBoxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MembersResponse object = members.get(position);

        if (holder instanceof MemberCheckBoxViewHolder) {
            MemberCheckBoxViewHolder viewHolder = (MemberCheckBoxViewHolder) holder;
            viewHolder.view.setMember(object);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Keeps the typed check box view so binding can call setMember on it directly.
     */
    private static final class MemberCheckBoxViewHolder extends RecyclerView.ViewHolder {

        private final MemberCheckBoxView view;

        private MemberCheckBoxViewHolder(MemberCheckBoxView view) {
            super(view);
            this.view = view;
        }
    }
}
