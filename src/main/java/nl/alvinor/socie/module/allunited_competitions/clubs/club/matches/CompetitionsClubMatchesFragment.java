/*
 * Shows a club's full match list in a swipe-to-refresh list backed by ClubMatchesAdapter. When a
 * club was passed, onViewCreated sets up the list and fetches the matches, and each pull to
 * refresh repeats the same request. The listener hands the matches to the adapter on success. It
 * switches the list to its empty state when there are no matches or the request fails.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.matches;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

public class CompetitionsClubMatchesFragment extends Fragment {

    private CompetitionsClubResponse club;
    private SocieListView<ClubMatchesAdapter> socieListView;

    public CompetitionsClubMatchesFragment() {
        super(R.layout.list_layout_socie);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            club = (CompetitionsClubResponse) requireArguments().getSerializable("club");
        }

        // Without a club nothing is set up: socieListView stays null and no request is made.
        if (club != null) {
            SocieDividerDecoration decoration = new SocieDividerDecoration(getContext()) {
                @Override
                protected boolean isDrawableVisible(int recyclerViewAdapterItemCount, int childAdapterPosition) {
                    return recyclerViewAdapterItemCount == childAdapterPosition;
                }
            };

            socieListView = view.findViewById(R.id.socie_list_view);
            socieListView.setRecyclerViewAdapter(new ClubMatchesAdapter());
            // Pull to refresh reruns loadMatches, and setMatches builds a fresh item list from
            // each response.
            socieListView.setOnSwipeRefreshListener(this::loadMatches);
            socieListView.getRecyclerView().addItemDecoration(decoration);

            loadMatches();
        }
    }

    private void loadMatches() {
        MatchesLoadedListener listener = new MatchesLoadedListener();
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getAllUnitedCompetitionClubMatches(club.clubId, false);
    }

    private class MatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {
        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            // The boolean passed to updateView reflects whether there are matches to show; a
            // failed request reaches the false branch through onResponse(null).
            if (response != null && response.matches != null && response.matches.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setMatches(response.matches);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            onResponse(null);
        }
    }
}
