/*
 * Turns a pool's matches into a RecyclerView list where each run of matches on the same day comes
 * after a date header. setMatches flattens the response into a mixed list of header labels and
 * matches. getItemViewType maps each entry to one of two type codes, onCreateViewHolder builds a
 * header or match view for that code, and onBindViewHolder fills it from the entry at the same
 * position.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

public class PoolMatchesAdapter extends SocieRecyclerViewAdapter {
    /**
     * getItemViewType returns these codes and onCreateViewHolder switches on them, so the two
     * methods must stay in step.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MATCH_VIEW_TYPE = 2;

    public void setMatches(PoolMatchesResponse poolMatchesResponse) {
        // The list is rebuilt on each call and handed to setItems, so it replaces the previous
        // list and is not appended to it.
        List<Object> items = new ArrayList<>();
        for (CompetitionMatch match : poolMatchesResponse.matches) {
            Object lastItem = null;
            CompetitionMatch lastMatch = null;
            if (!items.isEmpty()) {
                // Each loop pass ends by adding its match, so when the list is not empty its last
                // entry is the previous match, never a header.
                lastItem = items.get(items.size() - 1);
                if (lastItem instanceof CompetitionMatch)
                    lastMatch = (CompetitionMatch) lastItem;
            }

            // A header is added only for a dated match whose previous match is missing, undated or
            // on another day. For matches on Monday 10:00, Monday 14:00 and Tuesday, the list
            // becomes header, match, match, header, match. An undated match gets no header, and
            // the next dated match after it always gets one.
            if (match.matchDate != null && (lastMatch == null || lastMatch.matchDate == null || !DateHelper.onSameDay(lastMatch.matchDate.toDate(), match.matchDate.toDate()))) {
                // Header
                CompetitionsHeaderLabelsView.HeaderLabels headerLabels = new CompetitionsHeaderLabelsView.HeaderLabels(match.matchDate.toLocalDate().toString("EEEE d MMMM"), null);
                items.add(headerLabels);
            }

            items.add(match);
        }
        setItems(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        if (viewType == HEADER_VIEW_TYPE) {
            CompetitionsHeaderLabelsView competitionsHeaderLabelsView = new CompetitionsHeaderLabelsView(context);
            return new CompetitionsCalendarDateViewHolder(competitionsHeaderLabelsView);
        } else if (viewType == MATCH_VIEW_TYPE) {
            CompetitionsFeaturedMatchView competitionsFeaturedMatchView = new CompetitionsFeaturedMatchView(context);
            return new PoolMatchesAdapter.MatchViewHolder(competitionsFeaturedMatchView);
        }

        // Type codes other than the two above are left to the base adapter.
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Object item = getItem(i);

        // Both the holder and the item type are checked, so if they disagree nothing is bound.
        if (viewHolder instanceof CompetitionsCalendarDateViewHolder && item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            ((CompetitionsCalendarDateViewHolder) viewHolder).competitionsCalendarDateView.setHeaderData((CompetitionsHeaderLabelsView.HeaderLabels) item);
        } else if (viewHolder instanceof MatchViewHolder && item instanceof CompetitionMatch) {
            ((MatchViewHolder) viewHolder).matchView.setFeaturedMatch(((CompetitionMatch) item), true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CompetitionsHeaderLabelsView.HeaderLabels)
            return HEADER_VIEW_TYPE;
        else if (item instanceof CompetitionMatch)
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
