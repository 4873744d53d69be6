/*
 * Turns a flat array of match scores into a list for display, with a date header before each run
 * of matches that fall on the same day. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder builds a header view or a score view for that type, and onBindViewHolder
 * hands the item to the matching view. Items of any other class fall through to the base adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.scores;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

import org.joda.time.DateTime;

public class CompetitionsTeamScoresAdapter extends SocieRecyclerViewAdapter {

    /**
     * The view type ids returned by getItemViewType; they only need to differ from each other.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MATCH_VIEW_TYPE = 2;

    /**
     * The scores are kept in the order given; no sorting happens here. For example, two matches on
     * one Saturday and one on the next Sunday give the list header, score, score, header, score.
     */
    public void setScores(CompetitionScore[] scores) {
        List<Object> list = new ArrayList<>();

        for (CompetitionScore score : scores) {
            // After the first pass, the last item is always a score, because each pass ends by
            // adding one. So lastMatch is null only for the first score.
            CompetitionScore lastMatch = null;
            if (!list.isEmpty()) {
                Object lastItem = list.get(list.size() - 1);
                if (lastItem instanceof CompetitionScore) {
                    lastMatch = (CompetitionScore) lastItem;
                }
            }

            // A header is added when this score has a date and either there is no earlier dated
            // score or the day differs from the previous score's day. A score without a date never
            // gets a header of its own.
            if (score.matchDate != null && (lastMatch == null || lastMatch.matchDate == null || !DateHelper.onSameDay(lastMatch.matchDate.toDate(), score.matchDate.toDate()))) {
                // Only the second label is filled: the full weekday name, the day number and the
                // full month name of the match.
                CompetitionsHeaderLabelsView.HeaderLabels headerLabels = new CompetitionsHeaderLabelsView.HeaderLabels(null, new DateTime(score.matchDate).toLocalDate().toString("EEEE d MMMM"));
                list.add(headerLabels);
            }
            list.add(score);
        }
        // The previous items are replaced by the new list.
        setItems(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == HEADER_VIEW_TYPE) {
            return new CompetitionsTeamMatchesResultsDateViewHolder(new CompetitionsHeaderLabelsView(context));
        } else if (viewType == MATCH_VIEW_TYPE) {
            return new CompetitionsTeamMatchResultViewHolder(new CompetitionsTeamScoreView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both the holder type and the item type are checked, so a mismatch binds nothing instead
        // of throwing a ClassCastException.
        if (holder instanceof CompetitionsTeamMatchesResultsDateViewHolder && item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            CompetitionsTeamMatchesResultsDateViewHolder competitionsTeamMatchesResultsDateViewHolder = (CompetitionsTeamMatchesResultsDateViewHolder) holder;
            competitionsTeamMatchesResultsDateViewHolder.competitionsTeamMatchesDateView.setHeaderData((CompetitionsHeaderLabelsView.HeaderLabels) item);
        } else if (holder instanceof CompetitionsTeamMatchResultViewHolder && item instanceof CompetitionScore) {
            CompetitionsTeamMatchResultViewHolder competitionsTeamMatchResultViewHolder = (CompetitionsTeamMatchResultViewHolder) holder;
            competitionsTeamMatchResultViewHolder.competitionsTeamScoreView.setMatch((CompetitionScore) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            return HEADER_VIEW_TYPE;
        } else if (item instanceof CompetitionScore) {
            return MATCH_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Keeps the typed header view, so binding needs no cast of itemView.
     */
    private static final class CompetitionsTeamMatchesResultsDateViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsHeaderLabelsView competitionsTeamMatchesDateView;

        private CompetitionsTeamMatchesResultsDateViewHolder(CompetitionsHeaderLabelsView itemView) {
            super(itemView);
            this.competitionsTeamMatchesDateView = itemView;
        }
    }

    /**
     * Keeps the typed score row, so onBindViewHolder can call setMatch directly.
     */
    private static final class CompetitionsTeamMatchResultViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsTeamScoreView competitionsTeamScoreView;

        private CompetitionsTeamMatchResultViewHolder(CompetitionsTeamScoreView itemView) {
            super(itemView);
            this.competitionsTeamScoreView = itemView;
        }
    }
}
