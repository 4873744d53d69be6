/*
 * Feeds membership requests into a RecyclerView, creating one MembershipRequestView per row and
 * binding each request to it. The list is stored through SocieRecyclerViewAdapter's setItems and
 * read back as plain objects with getItem. Binding therefore checks the types of both holder and
 * item.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.model.invites.InviteRequestResponse;

@SuppressWarnings({"unchecked", "NullableProblems"})
public class MembershipRequestsAdapter extends SocieRecyclerViewAdapter {

    // The varargs array is wrapped by Arrays.asList, so a call with no arguments gives an empty
    // list.
    public void setMembershipRequests(final InviteRequestResponse... membershipRequests) {
        setItems(Arrays.asList(membershipRequests));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new MembershipRequestViewHolder(new MembershipRequestView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Object item = getItem(position);

        // Rows whose holder or item is of another type are left unbound.
        if (holder instanceof MembershipRequestViewHolder && item instanceof InviteRequestResponse) {
            ((MembershipRequestViewHolder) holder).membershipRequestView.setInviteRequest((InviteRequestResponse) item);
        }
    }

    @Override
    public long getItemId(final int position) {
        final Object item = getItem(position);

        if (item instanceof InviteRequestResponse) {
            final InviteRequestResponse inviteRequestResponse = (InviteRequestResponse) item;

            // The community id's hash becomes the row id. Requests without a community or id fall
            // back to the base adapter's id, and two ids with equal hashes get the same row id.
            if (inviteRequestResponse.community != null && inviteRequestResponse.community._id != null) {
                return inviteRequestResponse.community._id.hashCode();
            }
        }

        return super.getItemId(position);
    }

    private static final class MembershipRequestViewHolder extends RecyclerView.ViewHolder {

        private final MembershipRequestView membershipRequestView;

        private MembershipRequestViewHolder(@NonNull final MembershipRequestView membershipRequestView) {
            super(membershipRequestView);

            this.membershipRequestView = membershipRequestView;
        }
    }
}
