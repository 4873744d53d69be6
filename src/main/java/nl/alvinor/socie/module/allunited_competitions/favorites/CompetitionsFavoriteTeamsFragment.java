/*
 * Shows the favorite teams held by the DataController singleton, with no network request of its
 * own. initTeams fills the adapter or shows the empty state. It runs once on view creation and
 * again whenever the window-focus observer fires while a membership external reference is set.
 */
package nl.alvinor.socie.module.allunited_competitions.favorites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsFavoriteTeamsFragment extends SocieListFragment<FavoriteTeamsAdapter> {

    public CompetitionsFavoriteTeamsFragment() {
        super(new FavoriteTeamsAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();
        initTeams();

        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // Without a membership external reference the list is not reloaded and keeps its last
            // content.
            if(DataController.getInstance().getUserMembershipExternalReference() != null) initTeams();
        });

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_FAVORITES");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_my_favorites);
    }

    public void initTeams() {
        ArrayList<FavoriteTeamResponse> teams = DataController.getInstance().getCompetitionFavoriteTeams();

        // A null list and an empty list both lead to the empty state.
        if(teams != null && teams.size() > 0) {
            getListView().updateView(true);
            getListView().getRecyclerViewAdapter().setTeams(teams);
        } else {
            getListView().updateView(false);
        }
    }

}
