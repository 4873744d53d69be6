/*
 * Shows one club's match scores in a pull-to-refresh list. The club comes from the fragment
 * arguments, and a request for its scores is sent when the view is created and again on each
 * swipe. The listener either passes the scores to the adapter or switches the list to its empty
 * state, and a failure is handled as an empty reply. Without a club argument nothing is set up and
 * no request is sent.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.scores;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

public class CompetitionsClubScoresFragment extends Fragment {

    /**
     * Assigned only when a club exists, so it stays null otherwise.
     */
    private SocieListView<ClubScoresAdapter> socieListView;
    /**
     * loadMatches reads its clubId, so a request is made only when this is non-null.
     */
    private CompetitionsClubResponse club;

    /**
     * The layout provides the socie_list_view looked up below.
     */
    public CompetitionsClubScoresFragment() {
        super(R.layout.list_layout_socie);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This check keeps requireArguments from throwing when the fragment has no arguments.
        if (getArguments() != null) {
            club = (CompetitionsClubResponse) requireArguments().getSerializable("club");
        }

        if (club != null) {
            // The drawable is visible only where position equals childCount.
            SocieDividerDecoration decoration = new SocieDividerDecoration(getContext()) {
                @Override
                protected boolean isDrawableVisible(int position, int childCount) {
                    return position == childCount;
                }
            };

            socieListView = view.findViewById(R.id.socie_list_view);
            // The adapter is set before the first load because the listener fetches it with
            // getRecyclerViewAdapter.
            socieListView.setRecyclerViewAdapter(new ClubScoresAdapter());
            socieListView.setOnSwipeRefreshListener(this::loadMatches);
            socieListView.getRecyclerView().addItemDecoration(decoration);
            loadMatches();
        }
    }

    private void loadMatches() {
        // Each load, including every swipe, creates a new loader and listener.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new ScoresLoadedListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitionClubScores(club.clubId, false);
    }

    private class ScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {

        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            // A null response, a null scores array and an empty array all lead to the empty state.
            if (response != null && response.scores != null && response.scores.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setScores(response.scores);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The status code and message are ignored, so a failure shows the same empty state as
            // an empty reply.
            onResponse(null);
        }
    }
}
