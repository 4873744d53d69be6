/*
 * Feeds the player-picking list from one flat list that mixes Integer markers with
 * AppendedMembership entries. Each marker's value is also its view type, and every non-Integer
 * entry is a player row. The list runs in two modes. The suggested mode has an optional add-guest
 * row, a header and the players. The search mode has a header and the results. isSearchResults
 * picks the header text and stops a guest row from being inserted. updateView refreshes one player
 * row by matching its _id.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class AddPlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are stored in items as boxed Integer markers and returned as view types, so
     * they must stay distinct.
     */
    private static final int ADD_GUEST_VIEW_TYPE = 1;
    private static final int HEADER_TEXT_VIEW_TYPE = 2;
    private static final int ADD_PLAYER_VIEW_TYPE = 3;

    private final List<Object> items = new ArrayList<>();
    /**
     * This flag is read on the next setSuggestedPlayers call; setAddGuestPossible can also insert
     * the row at once.
     */
    private boolean isAddGuestPossible;
    private boolean isSearchResults;

    public void setSuggestedPlayers(Iterable<TennisCourtMembership> players) {
        items.clear();

        if (isAddGuestPossible) {
            items.add(ADD_GUEST_VIEW_TYPE);
        }

        items.add(HEADER_TEXT_VIEW_TYPE);

        for (TennisCourtMembership player : players) {
            // Null players are skipped, so only real memberships become rows.
            if (player != null) {
                items.add(player.appendedMembership);
            }
        }

        isSearchResults = false;

        notifyDataSetChanged();
    }

    public void setSearchResults(Collection<AppendedMembership> players) {
        items.clear();
        // Search mode never shows the add-guest row, whatever isAddGuestPossible says.
        items.add(HEADER_TEXT_VIEW_TYPE);
        items.addAll(players);

        isSearchResults = true;

        notifyDataSetChanged();
    }

    public void setAddGuestPossible(boolean isAddGuestPossible) {
        this.isAddGuestPossible = isAddGuestPossible;

        // The row is inserted at most once and only in suggested mode. Turning the flag off leaves
        // an existing guest row in place until the list is rebuilt. Example: [2, m1] becomes [1,
        // 2, m1], and position 0 is announced as inserted.
        if (isAddGuestPossible && !items.contains(ADD_GUEST_VIEW_TYPE) && !isSearchResults) {
            items.add(0, ADD_GUEST_VIEW_TYPE);
            notifyItemInserted(0);
        }
    }

    /**
     * The index counts markers too, so it equals the adapter position. Example: in [1, 2, m1], a
     * match on m1 refreshes position 2. Only the first match is refreshed.
     */
    public void updateView(AppendedMembership membership) {

        if (membership == null){
            return;
        }

        int index = 0;
        for (Object item : items) {
            if (item instanceof AppendedMembership) {
                // Entries with a null _id are skipped, and the match ignores case.
                if (((AppendedMembership) item)._id != null && ((AppendedMembership) item)._id.equalsIgnoreCase(membership._id)) {
                    notifyItemChanged(index);
                    return;
                }
            }

            index++;
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == ADD_GUEST_VIEW_TYPE) {
            return new AddGuestViewHolder(new AddGuestView(context));
        } else if (viewType == HEADER_TEXT_VIEW_TYPE) {
            return new HeaderTextViewHolder(new WidgetTextHeader(context));
        } else {
            return new AddPlayerViewHolder(new AddPlayerView(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderTextViewHolder) {
            // The header text depends on the current mode, so the header must be rebound after a
            // mode change; the setters do this through notifyDataSetChanged.
            int text = R.string.common_suggested;

            if (isSearchResults) {
                text = R.string.tennis_search_result_results;
            }

            ((HeaderTextViewHolder) holder).view.setText(((HeaderTextViewHolder) holder).view.getResources().getString(text));
        } else if (holder instanceof AddPlayerViewHolder) {
            Object item = items.get(position);
            // This guards against a player holder being bound at a position that holds no
            // membership.
            if (item instanceof AppendedMembership) {
                ((AddPlayerViewHolder) holder).view.setMembership((AppendedMembership) item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report the header type instead of throwing.
        if (position >= items.size()) {
            return HEADER_TEXT_VIEW_TYPE;
        }

        Object item = items.get(position);
        if (item instanceof Integer) {
            return (Integer) item;
        } else {
            return ADD_PLAYER_VIEW_TYPE;
        }
    }

    /**
     * Binds nothing, so it keeps no reference to its view.
     */
    private static final class AddGuestViewHolder extends RecyclerView.ViewHolder {

        private AddGuestViewHolder(AddGuestView view) {
            super(view);
        }

    }

    private static final class HeaderTextViewHolder extends RecyclerView.ViewHolder {

        private final WidgetTextHeader view;

        private HeaderTextViewHolder(WidgetTextHeader view) {
            super(view);
            this.view = view;
        }

    }

    private static final class AddPlayerViewHolder extends RecyclerView.ViewHolder {

        private final AddPlayerView view;

        private AddPlayerViewHolder(AddPlayerView view) {
            super(view);
            this.view = view;
        }

    }

}
