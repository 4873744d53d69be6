/*
 * RecyclerView adapter that creates one CompetitionsClubView per row and binds the club at each
 * position into it. The base class holds the item list, which setClubs replaces as a whole.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;

public class CompetitionsClubsAdapter extends SocieRecyclerViewAdapter {

    private static final class CompetitionsClubViewHolder extends RecyclerView.ViewHolder {

        private final CompetitionsClubView competitionsClubView;

        private CompetitionsClubViewHolder(CompetitionsClubView competitionsClubView) {
            super(competitionsClubView);
            this.competitionsClubView = competitionsClubView;
        }
    }

    public void setClubs(CompetitionsClubResponse[] clubs) {
        // Arrays.asList wraps the array in a fixed-size list backed by it rather than copying it.
        setItems(Arrays.asList(clubs));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        return new CompetitionsClubViewHolder(new CompetitionsClubView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both type checks must hold. For any other holder or item kind, binding is skipped and
        // the row keeps whatever it showed before.
        if(holder instanceof CompetitionsClubViewHolder && item instanceof CompetitionsClubResponse) {
            ((CompetitionsClubViewHolder) holder).competitionsClubView.setClub((CompetitionsClubResponse) item);
        }
    }
}
