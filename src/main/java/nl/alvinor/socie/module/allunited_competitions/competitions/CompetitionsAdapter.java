/*
 * Single-type adapter with one CompetitionView row per competition. setCompetitions replaces the
 * items, every holder wraps a new CompetitionView, and binding passes the item at that position to
 * the view.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;

public class CompetitionsAdapter extends SocieRecyclerViewAdapter {

    /**
     * Arrays.asList wraps the array without copying, so the list is backed by it; calling with no
     * arguments yields an empty list.
     */
    public void setCompetitions(CompetitionResponse... competitionResponses) {
        setItems(Arrays.asList(competitionResponses));
    }

    /**
     * viewType is ignored because there is only one kind of row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new CompetitionViewHolder(new CompetitionView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // A row whose item is not a CompetitionResponse is left as it was.
        if (holder instanceof CompetitionViewHolder && item instanceof CompetitionResponse) {
            ((CompetitionViewHolder) holder).competitionView.setCompetition((CompetitionResponse) item);
        }
    }

    private static final class CompetitionViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionView competitionView;

        private CompetitionViewHolder(CompetitionView competitionView) {
            super(competitionView);

            this.competitionView = competitionView;
        }
    }
}
