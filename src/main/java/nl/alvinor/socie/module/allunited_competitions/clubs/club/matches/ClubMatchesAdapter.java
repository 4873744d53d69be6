/*
 * Turns an array of matches into a flat RecyclerView list in which each run of matches on the same
 * day is preceded by a date header row. setMatches builds the list and hands it to the base
 * adapter's setItems. getItemViewType maps each item to a header or match view type,
 * onCreateViewHolder builds the matching custom view, and onBindViewHolder fills it. Items of any
 * other kind fall back to the base adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.matches;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView.HeaderLabels;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

import org.joda.time.DateTime;

public class ClubMatchesAdapter extends SocieRecyclerViewAdapter {

    /**
     * The array must be non-null and is walked in the given order. Each match is compared only
     * with the previous one, so a day that reappears after another day gets a second header.
     * Example: A and B on one day and C on the next give [header, A, B, header, C]; an empty array
     * yields an empty list.
     */
    public void setMatches(CompetitionMatch[] matches) {
        List<Object> items = new ArrayList<>();

        for (CompetitionMatch match : matches) {
            CompetitionMatch previousMatch = null;
            // The last item is always the match added in the previous iteration, because each
            // header is immediately followed by its match.
            if (!items.isEmpty()) {
                Object lastItem = items.get(items.size() - 1);
                if (lastItem instanceof CompetitionMatch) {
                    previousMatch = (CompetitionMatch) lastItem;
                }
            }

            // A match without a date gets no header; a dated match after an undated one always
            // starts a new header, since there is no previous date to compare.
            if (match.matchDate != null && (previousMatch == null || previousMatch.matchDate == null || !DateHelper.onSameDay(previousMatch.matchDate.toDate(), match.matchDate.toDate()))) {
                // Header text is the full weekday name, day of month and full month name in the
                // default locale, with no second label.
                HeaderLabels headerLabels = new HeaderLabels(new DateTime(match.matchDate).toLocalDate().toString("EEEE d MMMM"), null);
                items.add(headerLabels);
            }

            items.add(match);
        }

        setItems(items);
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

    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder; other values go
     * to the base adapter.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MATCH_VIEW_TYPE = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == HEADER_VIEW_TYPE) {
            return new CompetitionsCalendarDateViewHolder(new CompetitionsHeaderLabelsView(context));
        } else if (viewType == MATCH_VIEW_TYPE) {
            return new MatchViewHolder(new CompetitionsFeaturedMatchView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object adapterItem = getItem(position);
        // Both the holder and the item type are checked, so a mismatched pair is left unbound
        // instead of failing a cast.
        if (holder instanceof CompetitionsCalendarDateViewHolder && adapterItem instanceof HeaderLabels) {
            CompetitionsCalendarDateViewHolder viewHolder = (CompetitionsCalendarDateViewHolder) holder;
            HeaderLabels data = (HeaderLabels) adapterItem;
            viewHolder.competitionsCalendarDateView.setHeaderData(data);
        } else if (holder instanceof MatchViewHolder && adapterItem instanceof CompetitionMatch) {
            MatchViewHolder viewHolder = (MatchViewHolder) holder;
            CompetitionMatch competitionMatch = (CompetitionMatch) adapterItem;
            viewHolder.matchView.setFeaturedMatch(competitionMatch, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof HeaderLabels) {
            return HEADER_VIEW_TYPE;
        } else if (item instanceof CompetitionMatch) {
            return MATCH_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }
}
