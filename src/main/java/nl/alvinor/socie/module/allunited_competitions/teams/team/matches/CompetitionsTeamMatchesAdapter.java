/*
 * Turns an array of matches into a RecyclerView list where date header rows sit between the match
 * rows. setMatches builds a flat list of HeaderLabels and CompetitionMatch objects and hands it to
 * the base adapter. getItemViewType maps each entry's class to a view type, onCreateViewHolder
 * builds the row view for that type, and onBindViewHolder pushes the entry into the holder's view.
 * Entries of any other class fall through to the base adapter's view type and holder.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.matches;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsHeaderLabelsView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

import org.joda.time.DateTime;

public class CompetitionsTeamMatchesAdapter extends SocieRecyclerViewAdapter {

    /**
     * Keeps the input order and never sorts. A header goes before a match only when its matchDate
     * differs from the one before it, so matches must arrive grouped by matchDate to get one
     * header per distinct value.
     */
    public void setMatches(CompetitionMatch[] items) {
        List<Object> itemsCopy = new ArrayList<>();

        for (CompetitionMatch item : items) {

            CompetitionMatch lastCompetitionMatch = null;
            if (!itemsCopy.isEmpty()) {
                // Each pass ends by adding the match itself, so whenever the list is not empty its
                // last entry is the previous match.
                Object lastItem = itemsCopy.get(itemsCopy.size() - 1);

                if (lastItem instanceof CompetitionMatch) {
                    lastCompetitionMatch = (CompetitionMatch) lastItem;
                }
            }

            // Worked case: dates A, A, B give header(A), m1, m2, header(B), m3. A match with a
            // null date gets no header, and the next dated match after it always gets one, because
            // the previous date is then null.
            if (item.matchDate != null
                    && (lastCompetitionMatch == null || lastCompetitionMatch.matchDate == null || !lastCompetitionMatch.matchDate.equals(item.matchDate))) {
                // The header takes the pool name of the first match in its run. The date is
                // written as short weekday, day number and full month name, in the device's
                // default locale.
                itemsCopy.add(new CompetitionsHeaderLabelsView.HeaderLabels(item.poolName, new DateTime(item.matchDate).toLocalDate().toString("EE d MMMM")));
            }
            itemsCopy.add(item);
        }

        setItems(itemsCopy);
    }

    private static final int HEADER_VIEW_TYPE = 0x1;
    private static final int MATCH_VIEW_TYPE = 0x2;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == HEADER_VIEW_TYPE) {
            return new CompetitionsTeamMatchesResultsDateViewHolder(new CompetitionsHeaderLabelsView(context));
        }
        if (viewType == MATCH_VIEW_TYPE) {
            return new CompetitionsTeamMatchResultViewHolder(new CompetitionsTeamMatchesView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both the holder type and the item type are checked, so a mismatched pair is left unbound
        // instead of throwing a ClassCastException.
        if (holder instanceof CompetitionsTeamMatchesResultsDateViewHolder && item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            ((CompetitionsTeamMatchesResultsDateViewHolder) holder).competitionsTeamMatchesDateView.setHeaderData((CompetitionsHeaderLabelsView.HeaderLabels) item);
        } else if (holder instanceof CompetitionsTeamMatchResultViewHolder && item instanceof CompetitionMatch) {
            ((CompetitionsTeamMatchResultViewHolder) holder).competitionsTeamMatchesView.setMatch((CompetitionMatch) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof CompetitionsHeaderLabelsView.HeaderLabels) {
            return HEADER_VIEW_TYPE;
        } else if (item instanceof CompetitionMatch) {
            return MATCH_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    private static final class CompetitionsTeamMatchesResultsDateViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsHeaderLabelsView competitionsTeamMatchesDateView;

        private CompetitionsTeamMatchesResultsDateViewHolder(CompetitionsHeaderLabelsView competitionsTeamMatchesDateView) {
            super(competitionsTeamMatchesDateView);
            this.competitionsTeamMatchesDateView = competitionsTeamMatchesDateView;
        }
    }

    private static final class CompetitionsTeamMatchResultViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsTeamMatchesView competitionsTeamMatchesView;

        private CompetitionsTeamMatchResultViewHolder(CompetitionsTeamMatchesView competitionsTeamMatchesView) {
            super(competitionsTeamMatchesView);
            this.competitionsTeamMatchesView = competitionsTeamMatchesView;
        }
    }
}
