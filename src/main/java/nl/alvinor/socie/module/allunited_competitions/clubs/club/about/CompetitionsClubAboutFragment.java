/*
 * Shows a club's summary screen: a team count with buttons to the club's teams and info screens,
 * plus preview lists of the club's matches and scores that link to pages of the parent
 * CompetitionsClubFragment. onViewCreated reads the serialized club from the arguments, wires the
 * buttons, then starts two independent requests through VolleyFeedLoader. Each request reports to
 * its own inner listener, which forwards to setMatches or setScores. A failure is passed on as a
 * null response, so the section shows its empty text. Both sections start hidden and become
 * visible only when their result arrives while the fragment is still added and not detached or
 * being removed.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club.about;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.CompetitionsClubFragment;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;

public class CompetitionsClubAboutFragment extends Fragment {

    /**
     * Read from the "club" argument in onViewCreated; stays null when the fragment has no
     * arguments.
     */
    private CompetitionsClubResponse club;
    /**
     * The outer section is hidden while loading; its group receives one
     * CompetitionsFeaturedMatchView per match.
     */
    private LinearLayout matchesView;
    private ViewGroup matchesViewGroup;
    /**
     * Same pair for the scores section, filled by setScores with one view per score.
     */
    private LinearLayout scoresView;
    private ViewGroup scoresViewGroup;

    public CompetitionsClubAboutFragment() {
        super(R.layout.competitions_club_about_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The same "club" key is used for the bundles passed on to the teams and info screens,
            // so they receive this same club object.
            club = (CompetitionsClubResponse) requireArguments().getSerializable("club");
        }
        TextView teamsText = requireView().findViewById(R.id.tvTeams);

        if (club != null) {
            // The label is the localized teams string followed by the count in parentheses, so a
            // countCompetitors of 12 appends " (12)".
            teamsText.setText(requireContext().getString(R.string.common_teams) + " (" + club.countCompetitors + ")");
        }

        requireView().findViewById(R.id.teams_button).setOnClickListener(l -> {
            // Navigates only when the club has at least one competitor; with a null or empty array
            // the tap does nothing.
            if (club != null && club.competitors != null && club.competitors.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("club", club);
                NavigationHelper.navigate(getContext(), R.id.competitions_club_teams_fragment, bundle);
            }
        });

        requireView().findViewById(R.id.club_information_button).setOnClickListener(l -> {
            if (club != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("club", club);
                NavigationHelper.navigate(getContext(), R.id.competitions_club_info_fragment, bundle);
            }
        });

        // May be null when this fragment is not hosted in a parent fragment; both show-all
        // handlers check for that before switching pages.
        final CompetitionsClubFragment parentFragment = (CompetitionsClubFragment) getParentFragment();

        matchesView = view.findViewById(R.id.matches_view);
        matchesViewGroup = view.findViewById(R.id.matches_view_group);
        view.findViewById(R.id.matches_show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentFragment != null) {
                    // Switches the parent to page index 1; the scores button below uses index 2.
                    parentFragment.setCurrentPage(1);
                }
            }
        });

        scoresView = view.findViewById(R.id.scores_view);
        scoresViewGroup = view.findViewById(R.id.scores_view_group);
        view.findViewById(R.id.scores_show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentFragment != null) {
                    parentFragment.setCurrentPage(2);
                }
            }
        });

        // The two requests run independently and may complete in either order.
        loadMatches();
        loadScores();
    }

    private void loadMatches() {
        // Hidden until setMatches runs, so the section does not show while the request is in
        // flight.
        matchesView.setVisibility(View.GONE);
        CompetitionsClubAboutFragment.MatchesLoadedListener listener = new CompetitionsClubAboutFragment.MatchesLoadedListener();
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getAllUnitedCompetitionClubMatches(club.clubId, true);
    }

    private void loadScores() {
        scoresView.setVisibility(View.GONE);
        CompetitionsClubAboutFragment.ScoresLoadedListener listener = new CompetitionsClubAboutFragment.ScoresLoadedListener();
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getAllUnitedCompetitionClubScores(club.clubId, true);
    }

    private class MatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {
        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            setMatches(response);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // A failure is treated like an empty response, so setMatches shows the "no matches"
            // text instead of leaving the section hidden.
            onResponse(null);
        }
    }

    private void setMatches(CompetitionsTeamMatchesResponse response) {
        // Skips all view work when the response arrives after the fragment is no longer added, or
        // is detached or being removed.
        if (isFragmentUIActive()) {
            matchesView.setVisibility(View.VISIBLE);
            // Match views are added only for a non-null response with a non-empty array; otherwise
            // the "none" text is shown and the show-all link is hidden.
            if (response != null && response.matches != null && response.matches.length > 0) {
                requireView().findViewById(R.id.tvMatchesNone).setVisibility(View.GONE);
                requireView().findViewById(R.id.matches_show_all).setVisibility(View.VISIBLE);

                for (CompetitionMatch competitionMatch : response.matches) {
                    CompetitionsFeaturedMatchView competitionsFeaturedMatchView = new CompetitionsFeaturedMatchView(requireContext());
                    competitionsFeaturedMatchView.setFeaturedMatch(competitionMatch, false);
                    matchesViewGroup.addView(competitionsFeaturedMatchView);
                }
            } else {
                requireView().findViewById(R.id.tvMatchesNone).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.matches_show_all).setVisibility(View.GONE);
            }
            // The loading animation is shared with setScores, so whichever response arrives first
            // hides it.
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        }
    }

    private class ScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {
        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            setScores(response);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // As with matches, a failed scores request falls through to the empty-state branch of
            // setScores.
            onResponse(null);
        }
    }

    private void setScores(CompetitionsTeamScoresResponse response) {
        if (isFragmentUIActive()) {
            scoresView.setVisibility(View.VISIBLE);
            if (response != null && response.scores != null && response.scores.length > 0) {
                requireView().findViewById(R.id.tvScoresNone).setVisibility(View.GONE);
                requireView().findViewById(R.id.scores_show_all).setVisibility(View.VISIBLE);

                for (CompetitionScore score : response.scores) {
                    CompetitionsFeaturedMatchView competitionsFeaturedMatchView = new CompetitionsFeaturedMatchView(requireContext());
                    competitionsFeaturedMatchView.setFeaturedScore(score);
                    scoresViewGroup.addView(competitionsFeaturedMatchView);
                }
            } else {
                requireView().findViewById(R.id.tvScoresNone).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.scores_show_all).setVisibility(View.GONE);
            }
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        }
    }

    /**
     * True only while the fragment is added, not detached and not being removed; both setMatches
     * and setScores use it to ignore network callbacks that arrive too late to touch the views.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
