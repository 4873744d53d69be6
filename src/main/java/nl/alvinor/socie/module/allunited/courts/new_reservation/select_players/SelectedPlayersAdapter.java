/*
 * Keeps the ordered list of chosen players and mirrors each change to the RecyclerView with a
 * matching notify call. Members go in through addMembership and out through removeMembership,
 * guests as null entries through addGuest and removeMembership(null). Matching goes through
 * isSameMembership, which compares ids without case and treats two nulls as the same guest. Each
 * row is a SelectedPlayerView given the entry at its position, null for a guest.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;

/**
 * The players chosen for a reservation, in the order they were added. A null entry is a guest.
 */
public class SelectedPlayersAdapter extends RecyclerView.Adapter<SelectedPlayersAdapter.SelectedPlayerViewHolder> {

    /**
     * Nothing here rejects a second copy of the same member; containsMembership is the check for
     * that.
     */
    private final List<AppendedMembership> selectedPlayers = new ArrayList<>();

    public void addMembership(AppendedMembership membership) {
        selectedPlayers.add(membership);
        // The new entry is last, so its index is size - 1: the third player goes to index 2.
        notifyItemInserted(selectedPlayers.size() - 1);
    }

    /**
     * Adds the signed-in user, when known.
     */
    public void addCurrentMembership() {
        // Does nothing when no membership of the signed-in user is loaded, so the list may stay
        // empty.
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null && meMembership.appendedMembership != null) {
            addMembership(meMembership.appendedMembership);
        }
    }

    public void addGuest() {
        addMembership(null);
    }

    /**
     * Removes the first matching member; null removes one guest.
     */
    public void removeMembership(AppendedMembership membership) {
        // Example: [A, guest, guest] with null removes index 1 only, leaving [A, guest].
        for (int i = 0; i < selectedPlayers.size(); i++) {
            if (isSameMembership(selectedPlayers.get(i), membership)) {
                selectedPlayers.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Members are matched by id, ignoring case.
     */
    public boolean containsMembership(AppendedMembership membership) {
        for (AppendedMembership selectedPlayer : selectedPlayers) {
            // A null argument never matches, so guests are never found here; getGuestCount counts
            // them instead.
            if (membership != null && isSameMembership(selectedPlayer, membership)) {
                return true;
            }
        }
        return false;
    }

    public int getGuestCount() {
        int guestCount = 0;
        for (AppendedMembership selectedPlayer : selectedPlayers) {
            if (selectedPlayer == null) {
                guestCount++;
            }
        }
        return guestCount;
    }

    /**
     * Returns the live list, not a copy; changing it directly skips the notify calls.
     */
    public List<AppendedMembership> getSelectedPlayers() {
        return selectedPlayers;
    }

    @NonNull
    @Override
    public SelectedPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectedPlayerView view = new SelectedPlayerView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SelectedPlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPlayerViewHolder holder, int position) {
        holder.view.setMembership(selectedPlayers.get(position));
    }

    @Override
    public int getItemCount() {
        return selectedPlayers.size();
    }

    private static boolean isSameMembership(AppendedMembership a, AppendedMembership b) {
        if (a == null || b == null) {
            return a == b;
        }
        // With both non-null, a member without an id matches nothing, not even itself.
        return a._id != null && a._id.equalsIgnoreCase(b._id);
    }

    static final class SelectedPlayerViewHolder extends RecyclerView.ViewHolder {

        private final SelectedPlayerView view;

        private SelectedPlayerViewHolder(SelectedPlayerView view) {
            super(view);
            this.view = view;
        }
    }
}
