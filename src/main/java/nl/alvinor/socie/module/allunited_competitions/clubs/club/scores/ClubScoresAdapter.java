/*
 * Turns an array of competition scores into one flat RecyclerView list, with a date header before
 * each run of scores that fall on a new calendar day. The list mixes header label objects and
 * score objects. getItemViewType maps each item's class to a view type, onCreateViewHolder builds
 * a header or match row for that type, and onBindViewHolder fills a row only when both the holder
 * class and the item class match. Items of any other class fall back to the base adapter for their
 * type and holder.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.scores;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

import org.joda.time.DateTime;

public class ClubScoresAdapter extends SocieRecyclerViewAdapter {

    /**
     * These two values link getItemViewType to onCreateViewHolder, so they must stay distinct from
     * each other.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MATCH_VIEW_TYPE = 2;

    /**
     * Rebuilds the whole item list on every call, so earlier items are replaced, and it keeps the
     * input order without sorting. Headers therefore group only consecutive same-day scores: days
     * Mon, Mon, Tue, Mon give header, score, score, header, score, header, score.
     */
    public void setScores(CompetitionScore[] scores) {
        List<Object> items = new ArrayList<>();

        for (CompetitionScore score : scores) {
            CompetitionScore prevScore = null;

            // Each pass ends by adding a score, so after the first pass the last item is always
            // the previous score; the check matters only while the list is empty.
            if (!items.isEmpty() && items.get(items.size() - 1) instanceof CompetitionScore) {
                prevScore = (CompetitionScore) items.get(items.size() - 1);
            }

            // Insert date
            if (score.matchDate != null && (prevScore == null || prevScore.matchDate == null || !DateHelper.onSameDay(prevScore.matchDate.toDate(), score.matchDate.toDate()))) {
                // A header is added when this score has a date and there is no previous score, the
                // previous score has no date, or the days differ. A score without a date never
                // gets a header, but the next dated score after it always does, even on the same
                // day. The label is the full weekday name, the unpadded day number and the full
                // month name, formatted by Joda-Time in the default locale.
                items.add(new CompetitionsHeaderLabelsView.HeaderLabels(new DateTime(score.matchDate).toLocalDate().toString("EEEE d MMMM"), null));
            }

            // Added after its optional header so the header sits directly above it.
            items.add(score);
        }

        // Passes the mixed list to the base adapter, and getItem reads from it in the methods
        // below.
        setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The type comes from getItemViewType, and the holder type chosen here must match the
        // checks in onBindViewHolder.
        if (viewType == HEADER_VIEW_TYPE) {
            return new CompetitionsTeamMatchesResultsDateViewHolder(new CompetitionsHeaderLabelsView(context));
        } else if (viewType == MATCH_VIEW_TYPE) {
            return new CompetitionsTeamMatchResultViewHolder(new CompetitionsFeaturedMatchView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Checking both the holder class and the item class avoids a wrong cast; any other pairing
        // binds nothing.
        if (holder instanceof CompetitionsTeamMatchesResultsDateViewHolder && item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            ((CompetitionsTeamMatchesResultsDateViewHolder) holder).competitionsTeamMatchesDateView.setHeaderData((CompetitionsHeaderLabelsView.HeaderLabels) item);
        } else if (holder instanceof CompetitionsTeamMatchResultViewHolder && item instanceof CompetitionScore) {
            ((CompetitionsTeamMatchResultViewHolder) holder).competitionsTeamScoreView.setFeaturedScore((CompetitionScore) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        // The item's class alone decides its row type.
        if (item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            return HEADER_VIEW_TYPE;
        } else if (item instanceof CompetitionScore) {
            return MATCH_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Keeps the header view so binding can reach it directly.
     */
    private static final class CompetitionsTeamMatchesResultsDateViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsHeaderLabelsView competitionsTeamMatchesDateView;

        private CompetitionsTeamMatchesResultsDateViewHolder(CompetitionsHeaderLabelsView competitionsTeamMatchesDateView) {
            super(competitionsTeamMatchesDateView);

            this.competitionsTeamMatchesDateView = competitionsTeamMatchesDateView;
        }
    }

    /**
     * Keeps the match view so binding can reach it directly.
     */
    private static final class CompetitionsTeamMatchResultViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsFeaturedMatchView competitionsTeamScoreView;

        private CompetitionsTeamMatchResultViewHolder(CompetitionsFeaturedMatchView competitionsTeamScoreView) {
            super(competitionsTeamScoreView);

            this.competitionsTeamScoreView = competitionsTeamScoreView;
        }
    }
}
