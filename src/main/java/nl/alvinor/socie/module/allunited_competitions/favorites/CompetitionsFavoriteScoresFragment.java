/*
 * Lists results for the user's favorites under a fixed toolbar title. onViewCreated sets the
 * toolbar, makes swipe-to-refresh call LoadFavoriteScores, loads once and logs the screen name.
 * Every load issues a new feed request whose listener either passes the scores to
 * CompetitionsTeamScoresAdapter or switches to the empty state. Becoming or leaving the primary
 * navigation fragment updates the status bar color.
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
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresAdapter;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsFavoriteScoresFragment extends SocieListFragment<CompetitionsTeamScoresAdapter> {

    public CompetitionsFavoriteScoresFragment() {
        super(new CompetitionsTeamScoresAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        getListView().setOnSwipeRefreshListener(this::LoadFavoriteScores);

        LoadFavoriteScores();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_FAVORITES_SCORES");
    }

    private void initToolbar() {
        // requireView would throw IllegalStateException before the view exists; initToolbar is
        // only called from onViewCreated.
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_results);
    }

    private void LoadFavoriteScores() {
        // A new loader and listener per call means each refresh is a separate request.
        new VolleyFeedLoader(new FavoriteScoresLoadedListener(), getContext()).getAllUnitedCompetitionFavoriteScores(false);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    private class FavoriteScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {

        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            // Only a non-empty scores array replaces the adapter content. Otherwise the empty
            // state shows and earlier scores stay in the adapter.
            if(response != null && response.scores != null && response.scores.length > 0) {
                getListView().updateView(true);
                getListView().getRecyclerViewAdapter().setScores(response.scores);
            } else {
                getListView().updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int networkResponseCode, ErrorMessage message) {
            // Every failure code is handled like an empty response.
            onResponse(null);
        }

    }

}
