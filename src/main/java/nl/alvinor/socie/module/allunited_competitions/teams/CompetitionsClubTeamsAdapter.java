/*
 * RecyclerView adapter that lists club competitors with one CompetitionsClubTeamView per row.
 * setTeams hands the array to the base adapter's item list. Binding then looks up each item by
 * position and passes it to the row's setTeam.
 */
package nl.alvinor.socie.module.allunited_competitions.teams;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;

public class CompetitionsClubTeamsAdapter extends SocieRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        return new CompetitionsClubTeamViewHolder(new CompetitionsClubTeamView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object o = getItem(position);

        // Both checks must pass. For any other holder or item type, the row keeps whatever it was
        // bound to before.
        if (holder instanceof CompetitionsClubTeamViewHolder && o instanceof CompetitionsClubResponse.ClubCompetitor) {
            ((CompetitionsClubTeamViewHolder) holder).competitionsClubTeamView.setTeam((CompetitionsClubResponse.ClubCompetitor) o);
        }
    }

    public void setTeams(CompetitionsClubResponse.ClubCompetitor... competitionsClubTeamResponses) {
        // Arrays.asList wraps the array in a fixed-size list backed by that array instead of
        // copying it.
        setItems(Arrays.asList(competitionsClubTeamResponses));
    }

    private static final class CompetitionsClubTeamViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsClubTeamView competitionsClubTeamView;

        private CompetitionsClubTeamViewHolder(CompetitionsClubTeamView competitionsClubTeamView) {
            super(competitionsClubTeamView);
            this.competitionsClubTeamView = competitionsClubTeamView;
        }
    }

}
