/*
 * Lists the pools of one competition, one CompetitionPoolView per pool. setCompetitionPools takes
 * the whole response but uses only its pools array, and binding passes each pool to its row.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPool;

public class CompetitionPoolsAdapter  extends SocieRecyclerViewAdapter {

    /**
     * The fragment calls this only after checking that pools is non-null and non-empty; the
     * resulting list is backed by that array.
     */
    public void setCompetitionPools(CompetitionPoolResponse competitionPoolResponse) {
        setItems(Arrays.asList(competitionPoolResponse.pools));
    }

    /**
     * viewType is ignored because there is only one kind of row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new CompetitionViewHolder(new CompetitionPoolView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // A row whose item is not a CompetitionPool is left as it was.
        if (holder instanceof CompetitionViewHolder && item instanceof CompetitionPool) {
            ((CompetitionViewHolder) holder).competitionPoolView.setCompetitionPool((CompetitionPool) item);
        }
    }

    /**
     * Keeps the pool view so binding can reach it directly.
     */
    private static final class CompetitionViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionPoolView competitionPoolView;

        private CompetitionViewHolder(CompetitionPoolView competitionPoolView) {
            super(competitionPoolView);

            this.competitionPoolView = competitionPoolView;
        }
    }
}
