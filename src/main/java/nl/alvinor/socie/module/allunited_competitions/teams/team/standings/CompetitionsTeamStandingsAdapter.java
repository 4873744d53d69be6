/*
 * Shows a pool ranking as one table-head row followed by one row per ranked team. setTeams
 * rebuilds the items and stores the competitor id, which is passed to every team row when it is
 * bound. getItemViewType maps rankings to the team type and leaves every other item to the base
 * adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.standings;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolRankingResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolStandTableHeadView;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolStandTeamView;

public class CompetitionsTeamStandingsAdapter extends SocieRecyclerViewAdapter {

    private static final int TABLE_HEAD_VIEW_TYPE = 1;
    private static final int TEAM_VIEW_TYPE = 2;

    /**
     * Set in setTeams before setItems, so the rows bound after the refresh receive the current id.
     */
    private String competitorId;

    public void setTeams(PoolRankingResponse.CompetitionPoolRanking[] rankings, String competitorId) {
        this.competitorId = competitorId;

        Collection<Object> items = new ArrayList<>();
        // The head row's item is the Integer constant itself, not a model object. getItemViewType
        // does not match it, so its view type comes from the base adapter.
        items.add(TABLE_HEAD_VIEW_TYPE);
        // rankings must not be null, because Arrays.asList would throw. The fragment only calls
        // this method with a non-empty array.
        items.addAll(Arrays.asList(rankings));

        setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == TABLE_HEAD_VIEW_TYPE) {
            return new CompetitionStandTableHeadViewHolder(new PoolStandTableHeadView(context));
        } else if (viewType == TEAM_VIEW_TYPE) {
            return new CompetitionStandTeamViewHolder(new PoolStandTeamView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Only team rows are bound; the table head shows fixed content and needs no data.
        if (holder instanceof CompetitionStandTeamViewHolder && item instanceof PoolRankingResponse.CompetitionPoolRanking) {
            CompetitionStandTeamViewHolder competitionStandTeamViewHolder = (CompetitionStandTeamViewHolder) holder;
            competitionStandTeamViewHolder.poolStandTeamView.setTeam((PoolRankingResponse.CompetitionPoolRanking) item, competitorId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof PoolRankingResponse.CompetitionPoolRanking) {
            return TEAM_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /**
     * The table head keeps no reference to its view, because nothing is bound to it.
     */
    private static final class CompetitionStandTableHeadViewHolder extends RecyclerView.ViewHolder {
        private CompetitionStandTableHeadViewHolder(PoolStandTableHeadView itemView) {
            super(itemView);
        }
    }

    private static final class CompetitionStandTeamViewHolder extends RecyclerView.ViewHolder {
        private final PoolStandTeamView poolStandTeamView;

        private CompetitionStandTeamViewHolder(PoolStandTeamView itemPoolStandTeamView) {
            super(itemPoolStandTeamView);
            this.poolStandTeamView = itemPoolStandTeamView;
        }
    }
}
