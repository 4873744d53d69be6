/*
 * Shows favorite teams in a RecyclerView, one CompetitionsFavoriteView row per item. setTeams
 * passes the list straight to the base adapter, and every view type gets the same row view.
 * Binding fills only items that are FavoriteTeamResponse.
 */
package nl.alvinor.socie.module.allunited_competitions.favorites;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFavoriteView;

public class FavoriteTeamsAdapter extends SocieRecyclerViewAdapter {

    /**
     * The raw ArrayList accepts any element type; elements that are not FavoriteTeamResponse get a
     * row that is never filled.
     */
    public void setTeams(ArrayList teams) {
        setItems(teams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new FavoriteTeamViewHolder(new CompetitionsFavoriteView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // The instanceof checks skip binding on a mismatched holder or item instead of throwing a
        // ClassCastException.
        if (holder instanceof FavoriteTeamViewHolder && item instanceof FavoriteTeamResponse) {
            ((FavoriteTeamViewHolder) holder).competitionsClubTeamView.setTeam((FavoriteTeamResponse) item);
        }
    }

    private static final class FavoriteTeamViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsFavoriteView competitionsClubTeamView;
        private FavoriteTeamViewHolder(CompetitionsFavoriteView competitionsClubTeamView) {
            super(competitionsClubTeamView);
            this.competitionsClubTeamView = competitionsClubTeamView;
        }
    }

}
