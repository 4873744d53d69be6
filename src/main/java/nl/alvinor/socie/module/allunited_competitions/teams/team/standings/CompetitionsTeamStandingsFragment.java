/*
 * Shows the ranking of one pool for the team passed in the "team" argument. onViewCreated sets up
 * a pool picker sheet, the header texts, the list and swipe-to-refresh, then calls
 * loadStandings(null), which falls back to the team's first pool. Choosing a pool in the sheet
 * calls loadStandings with that pool's id. CompetitionStandTeamResponseListener then fills the
 * adapter with the ranking, or switches the list to its empty state.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.standings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolRankingResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

/**
 * Competitions team standings fragment, shows the pool standings for the chosen team
 *
 */
public class CompetitionsTeamStandingsFragment extends Fragment {

    private SocieListView<CompetitionsTeamStandingsAdapter> socieListView;
    private CompetitionsTeamResponse team;
    private TextView name_text_view;
    private TextView description_text_view;

    public CompetitionsTeamStandingsFragment() {
        // Required empty public constructor
        super(R.layout.competitions_team_standings_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            team = (CompetitionsTeamResponse) requireArguments().getSerializable("team");
        }

        // Without a team, nothing is set up, and the text view fields stay null.
        if (team == null) {
            return;
        }

        SocieDividerDecoration socieDividerDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int position, int listSize) {
                // The drawable is reported as visible only when the position equals the list size.
                return position == listSize;
            }
        };

        ConstraintLayout btnPoolPicker = view.findViewById(R.id.btnPoolPicker);
        // The sheet is built once, from the pools the team had when the view was created.
        BottomSheetPools bottomSheetPools = new BottomSheetPools(requireContext(), this, team.pools);
        btnPoolPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check stops a second tap from calling show on a sheet that is
                // already open.
                if (!bottomSheetPools.isShowing()) {
                    bottomSheetPools.show();
                }
            }
        });

        name_text_view = view.findViewById(R.id.name_text_view);
        description_text_view = view.findViewById(R.id.description_text_view);

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(new CompetitionsTeamStandingsAdapter());
        socieListView.setOnSwipeRefreshListener(() -> {
            // A swipe passes null, so it reloads the team's first pool, not the one last picked in
            // the sheet.
            loadStandings(null);
        });
        socieListView.getRecyclerView().addItemDecoration(socieDividerDecoration);

        loadStandings(null);
    }

    /**
     * A null poolId means the first pool: its name and competition name go into the header texts,
     * and its id is requested. An explicit id, as passed by the sheet, leaves the header texts
     * unchanged. When there is no id and no pools, the list goes straight to its empty state.
     */
    public void loadStandings(String poolId) {
        if (poolId == null && team.pools != null && team.pools.length > 0) {
            name_text_view.setText(team.pools[0].poolName);
            description_text_view.setText(team.pools[0].competitionName);
            poolId = team.pools[0].poolId;
        }

        if (poolId != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitionStandTeamResponseListener(), getContext());
            volleyFeedLoader.getAllUnitedCompetitionPoolRanking(poolId);
        } else {
            socieListView.updateView(false);
        }
    }

    private class CompetitionStandTeamResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<PoolRankingResponse> {
        @Override
        public void onResponse(PoolRankingResponse response) {
            // A missing or empty ranking shows the empty state. Otherwise the rows are shown with
            // the team's competitorId, so that the team's own row can be told apart.
            if (response != null && response.ranking != null && response.ranking.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setTeams(response.ranking, team.competitorId);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errorMessage) {
            // A failed request is treated like an empty response, and the status and message are
            // ignored.
            onResponse(null);
        }
    }
}
