/*
 * Shows the match scores of the team passed in the "team" argument. onViewCreated wires up the
 * list, adapter, swipe-to-refresh and divider, then calls loadMatches, which requests the scores
 * for the team's competitorId. ScoresLoadedListener either shows the list and gives the scores to
 * the adapter, or switches the list to its empty state. A swipe repeats the same request.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.scores;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

/**
 * Competitions team scores fragment, shows the match scores of the chosen team
 *
 */
public class CompetitionsTeamScoresFragment extends Fragment {

    private SocieListView<CompetitionsTeamScoresAdapter> socieListView;
    private CompetitionsTeamResponse team;

    public CompetitionsTeamScoresFragment() {
        // Required empty public constructor
        super(R.layout.list_layout_socie);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            team = (CompetitionsTeamResponse) requireArguments().getSerializable("team");
        }

        // Without a team, nothing is set up: the list gets no adapter, and no request is made.
        if (team == null) {
            return;
        }

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(new CompetitionsTeamScoresAdapter());
        // Swipe-to-refresh runs the same request again and replaces the items when the response
        // arrives.
        socieListView.setOnSwipeRefreshListener(this::loadMatches);

        initRecyclerView();
        loadMatches();
    }

    private void initRecyclerView() {
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        // Uses the three-quarter spacing dimension as the header height. The override reports the
        // drawable as visible only when the position equals the list size.
        SocieDividerDecoration socieDividerDecoration = new SocieDividerDecoration(getContext(), headerHeight) {
            @Override
            protected boolean isDrawableVisible(int position, int listSize) {
                return position == listSize;
            }
        };

        socieListView.getRecyclerView().addItemDecoration(socieDividerDecoration);
    }

    private void loadMatches() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new ScoresLoadedListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitionCompetitorScores(team.competitorId, false);
    }

    private class ScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {

        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            // A missing response, a missing array or an empty array all lead to the empty state.
            // Otherwise the list is marked as having content before the adapter is filled.
            if (response != null && response.scores != null && response.scores.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setScores(response.scores);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errorMessage) {
            // A failed request is shown the same way as an empty result, with the status and
            // message ignored.
            onResponse(null);
        }
    }
}
