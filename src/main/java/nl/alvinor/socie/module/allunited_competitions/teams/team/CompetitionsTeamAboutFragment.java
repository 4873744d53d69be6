/*
 * Builds the About tab of a competition team from the serialized "team" argument. It shows a
 * composition row counting staff plus players, which opens the members screen, and two "show all"
 * buttons that switch the parent CompetitionsTeamFragment to page 1 or 2. It then starts two
 * independent VolleyFeedLoader requests for the team's matches and scores by competitorId. Each
 * response comes back through its listener to setMatches or setScores. Those fill their section
 * only while the fragment's view still exists, and both hide the same loading animation. A failed
 * request is passed on as a null response, so the section shows its "none" text.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsFeaturedMatchView;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.text.IconChevronTextView;

public class CompetitionsTeamAboutFragment extends Fragment {

    /**
     * Set once from the arguments. When it is null, nothing below the check is set up and only the
     * analytics call runs.
     */
    private CompetitionsTeamResponse team;

    private LinearLayout matchesView;
    private ViewGroup matchesViewGroup;
    private LinearLayout scoresView;
    private ViewGroup scoresViewGroup;

    public CompetitionsTeamAboutFragment() {
        super(R.layout.competitions_team_about_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checking getArguments first keeps requireArguments from throwing when the fragment was
        // created without a bundle.
        if (getArguments() != null) {
            team = (CompetitionsTeamResponse) requireArguments().getSerializable("team");
        }

        if (team != null) {
            // Null arrays count as zero. For example, 2 staff and 11 players give 13, and the
            // count is inserted into the composition string.
            int count = 0;

            if (team.staff != null) {
                count = team.staff.length;
            }

            if (team.players != null) {
                count += team.players.length;
            }

            IconChevronTextView composition = view.findViewById(R.id.members_text_view);
            composition.setIconText(R.string.fa_users);
            composition.setText(getString(R.string.allunited_competitions_team_composition, String.valueOf(count)));
            composition.setOnClickListener(v -> {
                        // Navigation depends on countParticipants, not on the count shown in the
                        // label, so the row can be visible yet do nothing when countParticipants
                        // is null or 0.
                        if (team.countParticipants != null && team.countParticipants > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("team", team);

                            NavigationHelper.navigate(getContext(), R.id.competitions_team_members_fragment, bundle);
                        }
                    }
            );

            if (count == 0) {
                composition.setVisibility(View.GONE);
            }

            // getParentFragment is null when this fragment is not nested, which the click handlers
            // check. A parent of another type would throw ClassCastException here.
            CompetitionsTeamFragment parentFragment = (CompetitionsTeamFragment) getParentFragment();

            matchesView = view.findViewById(R.id.matches_view);
            matchesViewGroup = view.findViewById(R.id.matches_view_group);

            view.findViewById(R.id.matches_show_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentFragment != null) {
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

            // The two requests run independently and may answer in either order. Whichever answers
            // first hides the shared loading animation.
            loadMatches();
            loadScores();
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUB_ABOUT");
    }

    private void loadMatches() {
        // The section stays hidden until its response or failure arrives in setMatches.
        matchesView.setVisibility(View.GONE);
        VolleyFeedLoader loader = new VolleyFeedLoader(new MatchesLoadedListener(), getContext());
        loader.getAllUnitedCompetitionCompetitorMatches(team.competitorId, true);
    }

    private void loadScores() {
        scoresView.setVisibility(View.GONE);
        VolleyFeedLoader loader = new VolleyFeedLoader(new ScoresLoadedListener(), getContext());
        loader.getAllUnitedCompetitionCompetitorScores(team.competitorId, true);
    }

    private void setMatches(CompetitionsTeamMatchesResponse response) {
        // Callbacks can arrive after the view is destroyed or the fragment removed. Without this
        // guard requireView and requireContext would throw.
        if (isFragmentUIActive()) {
            matchesView.setVisibility(View.VISIBLE);

            if (response != null && response.matches != null && response.matches.length > 0) {
                requireView().findViewById(R.id.tvMatchesNone).setVisibility(View.GONE);
                requireView().findViewById(R.id.matches_show_all).setVisibility(View.VISIBLE);

                // One CompetitionsFeaturedMatchView is created per match and appended to whatever
                // matchesViewGroup already holds. The group is not cleared first.
                for (CompetitionMatch match : response.matches) {
                    CompetitionsFeaturedMatchView featuredMatchView = new CompetitionsFeaturedMatchView(requireContext());
                    featuredMatchView.setFeaturedMatch(match, false);
                    matchesViewGroup.addView(featuredMatchView);
                }
            } else {
                requireView().findViewById(R.id.tvMatchesNone).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.matches_show_all).setVisibility(View.GONE);
            }

            // The loading animation is shared with setScores, so it is hidden as soon as either
            // section is filled.
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        }
    }

    private void setScores(CompetitionsTeamScoresResponse response) {
        if (isFragmentUIActive()) {
            scoresView.setVisibility(View.VISIBLE);

            if (response != null && response.scores != null && response.scores.length > 0) {
                requireView().findViewById(R.id.tvScoresNone).setVisibility(View.GONE);
                requireView().findViewById(R.id.scores_show_all).setVisibility(View.VISIBLE);

                // Scores use the same layout class as matches but are filled through
                // setFeaturedScore. Each one is appended to scoresViewGroup.
                for (CompetitionScore score : response.scores) {
                    CompetitionsFeaturedMatchView featuredMatchView = new CompetitionsFeaturedMatchView(requireContext());
                    featuredMatchView.setFeaturedScore(score);
                    scoresViewGroup.addView(featuredMatchView);
                }
            } else {
                requireView().findViewById(R.id.tvScoresNone).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.scores_show_all).setVisibility(View.GONE);
            }

            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static listener, so it reaches the fragment's setMatches. A failure is forwarded
     * as onResponse(null), which shows the "none" state.
     */
    private class MatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {

        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            setMatches(response);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage message) {
            onResponse(null);
        }
    }

    /**
     * Mirrors MatchesLoadedListener for scores, forwarding failures as a null response to
     * setScores.
     */
    private class ScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {

        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            setScores(response);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage message) {
            onResponse(null);
        }
    }

    /**
     * True only while the fragment is attached, not detached, not being removed and still has a
     * view. This is what makes late network callbacks safe to ignore.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving() && getView() != null;
    }
}
