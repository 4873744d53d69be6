/*
 * Lists a team's staff and players under section labels in one RecyclerView. setMembers flattens
 * both groups into one list, putting each non-empty group after its label string. getItemViewType
 * tells labels from players by class, onCreateViewHolder builds a category or member view for
 * them, and onBindViewHolder fills it. Any other view type gets an EmptyViewHolder.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.members;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.adapter.viewholders.EmptyViewHolder;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPlayer;

public class CompetitionsTeamMembersAdapter extends SocieRecyclerViewAdapter {

    /**
     * Staff always come before players. Example: two staff and no players give [staffLabel,
     * staff1, staff2]. A null or empty array also drops its label, so with both empty the list is
     * empty.
     */
    public void setMembers(String staffLabel, CompetitionPlayer[] staff, String playersLabel, CompetitionPlayer[] players) {
        List<Object> items = new ArrayList<>();

        if (staff != null && staff.length > 0) {
            items.add(staffLabel);
            items.addAll(Arrays.asList(staff));
        }

        if (players != null && players.length > 0) {
            items.add(playersLabel);
            items.addAll(Arrays.asList(players));
        }

        setItems(items);
    }

    private static final int CATEGORY_VIEW_TYPE = 0x1;
    private static final int PLAYER_VIEW_TYPE = 0x2;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == CATEGORY_VIEW_TYPE) {
            return new CompetitionsTeamCategoryViewHolder(new CompetitionsTeamCategoryView(context));
        } else if (viewType == PLAYER_VIEW_TYPE) {
            return new CompetitionsTeamMemberViewHolder(new CompetitionsTeamMemberView(context));
        } else {
            return new EmptyViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Labels are bound with setText, so any CharSequence, including styled text, is shown as
        // given.
        if (holder instanceof CompetitionsTeamCategoryViewHolder && item instanceof CharSequence) {
            ((CompetitionsTeamCategoryViewHolder) holder).competitionsTeamCategoryView.setText((CharSequence) item);
        } else if (holder instanceof CompetitionsTeamMemberViewHolder && item instanceof CompetitionPlayer) {
            ((CompetitionsTeamMemberViewHolder) holder).competitionsTeamMemberView.setPlayer((CompetitionPlayer) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A String label is a CharSequence and so maps to the category type. A null label matches
        // neither check and takes the base class's view type.
        if (item instanceof CharSequence) {
            return CATEGORY_VIEW_TYPE;
        } else if (item instanceof CompetitionPlayer) {
            return PLAYER_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private static final class CompetitionsTeamCategoryViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsTeamCategoryView competitionsTeamCategoryView;

        private CompetitionsTeamCategoryViewHolder(CompetitionsTeamCategoryView competitionsTeamCategoryView) {
            super(competitionsTeamCategoryView);
            this.competitionsTeamCategoryView = competitionsTeamCategoryView;
        }
    }

    private static final class CompetitionsTeamMemberViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsTeamMemberView competitionsTeamMemberView;

        private CompetitionsTeamMemberViewHolder(CompetitionsTeamMemberView competitionsTeamMemberView) {
            super(competitionsTeamMemberView);
            this.competitionsTeamMemberView = competitionsTeamMemberView;
        }
    }
}
