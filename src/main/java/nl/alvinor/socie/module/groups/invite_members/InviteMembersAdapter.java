/*
 * Lists members on the group invite screen, reusing the inherited membership list but drawing each
 * member as a check box row that is given the group and a selection list shared with whoever built
 * the adapter. The item list mixes a header string with member entries, and anything that is not a
 * member in a check box holder falls back to the parent's creation and binding.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.module.members.AdapterMemberships;

public class InviteMembersAdapter extends AdapterMemberships {

    private final GroupResponse group;
    /**
     * Stored by reference, so every check box view receives the very list object the caller passed
     * in.
     */
    private final List<MembersResponse> selectedMembers;

    public InviteMembersAdapter(GroupResponse group, List<MembersResponse> selectedMembers) {
        this.group = group;
        this.selectedMembers = selectedMembers;
    }

    /**
     * Replaces all items with the results header at index 0 followed by the results, so three
     * results give four items and an empty result still shows the header.
     */
    public void setMembers(Context context, List<MembersResponse> results) {
        items.clear();
        items.add(context.getString(R.string.tennis_search_result_results));
        items.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * Removes the header too, leaving nothing on screen.
     */
    public void clearMembers() {
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 is a member row; it is shown with a selection check box
        if (viewType == 2) {
            ViewGroup.LayoutParams layoutParames = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            MemberCheckBoxView view = new MemberCheckBoxView(parent.getContext(), group, selectedMembers);
            view.setLayoutParams(layoutParames);

            return new MemberCheckBoxViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);

        // Header strings and any other item types are bound by the parent.
        if (holder instanceof MemberCheckBoxViewHolder && object instanceof MembersResponse) {
            MemberCheckBoxViewHolder viewHolder = (MemberCheckBoxViewHolder) holder;
            viewHolder.view.setMember((MembersResponse) object);
        } else {
            super.onBindViewHolder(holder, position);
        }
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
