/*
 * Lists the user's favorite matches under a fixed toolbar title. onViewCreated sets the toolbar,
 * wires swipe-to-refresh to LoadFavoriteMatches, loads once and logs the screen. Each load sends a
 * new feed request whose listener either fills the CompetitionsTeamMatchesAdapter or shows the
 * empty state. The status bar color follows whether this fragment is the primary navigation
 * fragment.
 */
package nl.alvinor.socie.module.allunited_competitions.favorites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesAdapter;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsFavoriteMatchesFragment extends SocieListFragment<CompetitionsTeamMatchesAdapter> {

    public CompetitionsFavoriteMatchesFragment() {
        super(new CompetitionsTeamMatchesAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        getListView().setOnSwipeRefreshListener(this::LoadFavoriteMatches);

        LoadFavoriteMatches();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_FAVORITES_MATCHES");
    }

    private void initToolbar() {
        // requireView throws IllegalStateException before the view exists; here it is reached from
        // onViewCreated, after super.onViewCreated.
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.teams_schedule);
    }

    private void LoadFavoriteMatches() {
        // Each call builds a fresh loader and listener, so a swipe refresh repeats the same
        // request independently of earlier ones.
        new VolleyFeedLoader(new FavoriteMatchesLoadedListener(), getContext()).getAllUnitedCompetitionFavoriteMatches(false);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    private class FavoriteMatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {

        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            // A null response, a null array and an empty array all show the empty state, and the
            // adapter then keeps its earlier matches.
            if(response != null && response.matches != null && response.matches.length > 0) {
                getListView().updateView(true);
                getListView().getRecyclerViewAdapter().setMatches(response.matches);
            } else {
                getListView().updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int networkResponseCode, ErrorMessage message) {
            // Failures go through the null path regardless of the response code.
            onResponse(null);
        }

    }

}
