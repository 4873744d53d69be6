/*
 * Shows the match list for either a team or a club, chosen from the serialized arguments.
 * onViewCreated reads the arguments, puts a matches adapter and swipe refresh on the list view,
 * adds a divider and starts the first load. loadMatches sends a new feed request, and
 * MatchesLoadedListener passes the result to the adapter. The team wins: when both are given, only
 * the competitor's matches are loaded. A failed request is handled exactly like an empty response.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.matches;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

public class CompetitionsTeamMatchesFragment extends Fragment {

    private SocieListView<CompetitionsTeamMatchesAdapter> socieListView;
    private CompetitionsTeamResponse team;
    private CompetitionsClubResponse club;

    public CompetitionsTeamMatchesFragment() {
        super(R.layout.list_layout_socie);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // A value of another type under either key makes this cast throw ClassCastException.
            team = (CompetitionsTeamResponse) requireArguments().getSerializable("team");
            club = (CompetitionsClubResponse) requireArguments().getSerializable("club");
        }

        // With neither argument nothing is set up and socieListView stays null. No listener is
        // created in that case, so nothing dereferences it.
        if (team == null && club == null) {
            return;
        }

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(new CompetitionsTeamMatchesAdapter());
        socieListView.setOnSwipeRefreshListener(this::loadMatches);
        initRecyclerView();
        loadMatches();
    }

    private void initRecyclerView() {
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext(), dividerHeight) {
            @Override
            protected boolean isDrawableVisible(int index, int childCount) {
                return index == childCount;
            }
        };
        socieListView.getRecyclerView().addItemDecoration(dividerDecoration);
    }

    private void loadMatches() {
        if (team != null) {
            // Each call, including each swipe refresh, builds a new loader and a new listener.
            new VolleyFeedLoader(new MatchesLoadedListener(), getContext()).getAllUnitedCompetitionCompetitorMatches(team.competitorId, false);
        } else if (club != null) {
            new VolleyFeedLoader(new MatchesLoadedListener(), getContext()).getAllUnitedCompetitionClubMatches(club.clubId, false);
        }
    }

    private class MatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {

        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            // A null response, a null array and a zero-length array all take the false branch of
            // updateView.
            if (response != null && response.matches != null && response.matches.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setMatches(response.matches);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // Routing failures through onResponse(null) makes a failed request end the same way as
            // an empty one.
            onResponse(null);
        }
    }
}
