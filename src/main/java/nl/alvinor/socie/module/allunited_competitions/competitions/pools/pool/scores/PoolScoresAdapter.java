/*
 * Turns a pool's scores into a RecyclerView list where a date header comes before each run of
 * scores that share a matchDate value. setMatches flattens the response into a mixed list of
 * header labels and scores. getItemViewType maps each entry to one of two type codes,
 * onCreateViewHolder builds a header or match view for that code, and onBindViewHolder fills it
 * from the entry at the same position.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.scores;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

import org.joda.time.DateTime;

public class PoolScoresAdapter extends SocieRecyclerViewAdapter {
    /**
     * getItemViewType returns these codes and onCreateViewHolder switches on them, so the two
     * methods must stay in step.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MATCH_VIEW_TYPE = 2;

    public void setMatches(PoolScoresResponse poolMatchesResponse) {
        // The list is rebuilt on each call and handed to setItems, so it replaces the previous
        // list and is not appended to it.
        List<Object> items = new ArrayList<>();
        for (CompetitionScore score : poolMatchesResponse.scores) {
            Object lastItem = null;
            CompetitionScore lastScore = null;
            if (!items.isEmpty()) {
                // Each loop pass ends by adding its score, so when the list is not empty its last
                // entry is the previous score, never a header.
                lastItem = items.get(items.size() - 1);
                if (lastItem instanceof CompetitionScore)
                    lastScore = (CompetitionScore) lastItem;
            }

            // Headers follow equals on the raw matchDate values, not the calendar day. Two scores
            // whose values are equal share one header, while two whose values differ get a header
            // each, even if they fall on the same day. An undated score gets no header, and the
            // next dated score after it always gets one.
            if (score.matchDate != null && (lastScore == null || lastScore.matchDate == null || !lastScore.matchDate.equals(score.matchDate))) {
                // Header
                CompetitionsHeaderLabelsView.HeaderLabels headerLabels = new CompetitionsHeaderLabelsView.HeaderLabels(new DateTime(score.matchDate).toLocalDate().toString("EEEE d MMMM"), null);
                items.add(headerLabels);
            }

            items.add(score);
        }
        setItems(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        if (viewType == HEADER_VIEW_TYPE) {
            CompetitionsHeaderLabelsView competitionsHeaderLabelsView = new CompetitionsHeaderLabelsView(context);
            return new PoolScoresAdapter.CompetitionsCalendarDateViewHolder(competitionsHeaderLabelsView);
        } else if (viewType == MATCH_VIEW_TYPE) {
            CompetitionsFeaturedMatchView competitionsFeaturedMatchView = new CompetitionsFeaturedMatchView(context);
            return new PoolScoresAdapter.MatchViewHolder(competitionsFeaturedMatchView);
        }

        // Type codes other than the two above are left to the base adapter.
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Object item = getItem(i);

        // Both the holder and the item type are checked, so if they disagree nothing is bound.
        if (viewHolder instanceof PoolScoresAdapter.CompetitionsCalendarDateViewHolder && item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            ((PoolScoresAdapter.CompetitionsCalendarDateViewHolder) viewHolder).competitionsCalendarDateView.setHeaderData((CompetitionsHeaderLabelsView.HeaderLabels) item);
        } else if (viewHolder instanceof PoolScoresAdapter.MatchViewHolder && item instanceof CompetitionScore) {
            ((MatchViewHolder) viewHolder).matchView.setFeaturedScore(((CompetitionScore) item));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CompetitionsHeaderLabelsView.HeaderLabels)
            return HEADER_VIEW_TYPE;
        else if (item instanceof CompetitionScore)
            return MATCH_VIEW_TYPE;

        return super.getItemViewType(position);
    }

    private static final class CompetitionsCalendarDateViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsHeaderLabelsView competitionsCalendarDateView;

        private CompetitionsCalendarDateViewHolder(CompetitionsHeaderLabelsView competitionsCalendarDateView) {
            super(competitionsCalendarDateView);
            this.competitionsCalendarDateView = competitionsCalendarDateView;
        }
    }

    private static final class MatchViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsFeaturedMatchView matchView;

        private MatchViewHolder(CompetitionsFeaturedMatchView matchView) {
            super(matchView);
            this.matchView = matchView;
        }
    }
}
