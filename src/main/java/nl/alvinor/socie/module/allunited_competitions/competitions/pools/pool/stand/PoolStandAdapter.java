/*
 * Feeds a RecyclerView with one table head row followed by one row per pool ranking entry.
 * setTeams builds the item list, getItemViewType maps ranking entries to the team type, and
 * onCreateViewHolder builds the matching view. onBindViewHolder fills only team rows, since the
 * head row carries no data.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;

public class PoolStandAdapter extends SocieRecyclerViewAdapter {

    private static final int TABLE_HEAD_VIEW_TYPE = 1;
    private static final int TEAM_VIEW_TYPE = 2;
    /**
     * The Integer marker goes first, so position 0 holds the head row and ranking i sits at
     * position i + 1: three entries give four items. An empty array still leaves the marker.
     */
    public void setTeams(PoolRankingResponse.CompetitionPoolRanking... standTeams) {
        Collection<Object> standItems = new ArrayList<>();
        standItems.add(TABLE_HEAD_VIEW_TYPE);
        standItems.addAll(Arrays.asList(standTeams));
        setItems(standItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        if(viewType == TABLE_HEAD_VIEW_TYPE) return new CompetitionStandTableHeadViewHolder(new PoolStandTableHeadView(context));
        else if (viewType == TEAM_VIEW_TYPE) return new CompetitionStandTeamViewHolder(new PoolStandTeamView(context));
        else return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Passing null as the current id means PoolStandTeamView never highlights a row in this
        // list.
        if (holder instanceof CompetitionStandTeamViewHolder && item instanceof PoolRankingResponse.CompetitionPoolRanking) {
            ((CompetitionStandTeamViewHolder) holder).poolStandTeamView.setTeam((PoolRankingResponse.CompetitionPoolRanking) item, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only ranking entries are typed here. The head marker's type comes from the base adapter,
        // and the head view is built only when that type is 1.
        if (getItem(position) instanceof PoolRankingResponse.CompetitionPoolRanking) return TEAM_VIEW_TYPE;
        else return super.getItemViewType(position);
    }

    private static final class CompetitionStandTableHeadViewHolder extends RecyclerView.ViewHolder {
        private CompetitionStandTableHeadViewHolder(PoolStandTableHeadView competitionStandTableHeadView) {
            super(competitionStandTableHeadView);
        }
    }

    private static final class CompetitionStandTeamViewHolder extends RecyclerView.ViewHolder {
        private final PoolStandTeamView poolStandTeamView;
        private CompetitionStandTeamViewHolder(PoolStandTeamView competitionStandTeamView) {
            super(competitionStandTeamView);
            poolStandTeamView = competitionStandTeamView;
        }
    }

}
