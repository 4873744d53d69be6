/*
 * Competitions home screen: a top menu of navigation buttons and, for a user with a membership
 * reference, four sections filled by separate network requests (match forms, favorite teams,
 * favorite matches, favorite scores). feedCount tracks how many of those requests are still open:
 * each load method adds one before starting, and each listener calls feedFinished once on success
 * or failure. When the count reaches zero the loading animation hides, and the sections or a "no
 * favorites" message remain depending on the favorite teams stored in the DataController
 * singleton. Because the teams live in that singleton, setFavoriteTeams can redraw them without a
 * request when the window regains focus. Pull-to-refresh restarts the whole cycle.
 */
package nl.alvinor.socie.module.allunited_competitions;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsModuleFragment extends Fragment {

    private View loadingAnimationView;
    private ViewGroup favoriteTeamsViewGroup;
    private ViewGroup matchesViewGroup;
    private ViewGroup scoresViewGroup;
    /**
     * Last match-form response, or null after a failed request; the match-forms tap handler reads
     * its link at tap time.
     */
    private CompetitionMatchFormResponse matchForm;
    private LinearLayout favoritesView;
    private LinearLayout matchesView;
    private LinearLayout scoresView;
    /**
     * Count of requests started but not yet finished; loadFavorites resets it to zero and then
     * starts four requests.
     */
    private int feedCount = 0;
    private Module module;
    private SwipeRefreshLayout swipeRefreshLayout;

    public CompetitionsModuleFragment() {
        super(R.layout.competitions_module_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.getArguments() != null) {
            this.module = (Module) this.getArguments().getSerializable("module");
        }

        loadingAnimationView = requireView().findViewById(R.id.loading_animation_view);
        favoritesView = requireView().findViewById(R.id.favorites_view);
        matchesView = requireView().findViewById(R.id.matches_view);
        scoresView = requireView().findViewById(R.id.scores_view);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A swipe reruns the full load; loadFavorites clears the swipe spinner at once because
        // progress is shown by the loading animation view.
        swipeRefreshLayout.setOnRefreshListener(this::loadFavorites);

        view.findViewById(R.id.btnSearchClubs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigate(getContext(), R.id.competitions_clubs_search_fragment);
            }
        });

        // initViews assigns the view groups that the set methods clear and fill, so it must run
        // before loadFavorites and before the focus observer can call setFavoriteTeams.
        this.initTopMenu();
        this.initViews();
        this.loadFavorites();

        // On window focus the team list is redrawn from whatever DataController holds at that
        // moment, with no network request and no change to feedCount.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().getUserMembershipExternalReference() != null) {
                this.setFavoriteTeams();
            }
        });

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_OVERVIEW");
    }

    private void initTopMenu() {
        int iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);

        TextDrawable competitionsIconDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_trophy);
        competitionsIconDrawable.setColor(iconColor);

        TextDrawable clubsIconDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_flag);
        clubsIconDrawable.setColor(iconColor);

        TextDrawable matchesIconDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_calendar);
        matchesIconDrawable.setColor(iconColor);

        Button competitionsButton = requireView().findViewById(R.id.competitions_button);
        competitionsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(competitionsIconDrawable, null, null, null);
        competitionsButton.setOnClickListener((View view) -> {
            NavigationHelper.navigate(getContext(), R.id.competitions_fragment);
        });

        Button clubsButton = requireView().findViewById(R.id.clubs_button);
        clubsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(clubsIconDrawable, null, null, null);
        clubsButton.setOnClickListener((View view) -> {
            NavigationHelper.navigate(getContext(), R.id.competitions_clubs_fragment);
        });
    }

    /**
     * Entry point for both the first load and pull-to-refresh.
     */
    private void loadFavorites() {
        swipeRefreshLayout.setRefreshing(false);

        // Without a membership reference every section, the loading animation and the no-favorites
        // message are hidden, and no request is sent, so feedCount is left as it was.
        if (DataController.getInstance().getUserMembershipExternalReference() == null) {
            requireView().findViewById(R.id.match_forms_view_group).setVisibility(View.GONE);
            favoritesView.setVisibility(View.GONE);
            matchesView.setVisibility(View.GONE);
            scoresView.setVisibility(View.GONE);
            loadingAnimationView.setVisibility(View.GONE);

            requireView().findViewById(R.id.noFavorites).setVisibility(View.GONE);
            return;
        }
        // With the reset and the four increments below, the counter stands at four, and only the
        // fourth feedFinished call hides the loading animation.
        this.feedCount = 0;
        loadingAnimationView.setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.noFavorites).setVisibility(View.GONE);
        this.loadMatchForms();
        this.loadFavoriteTeams();
        this.loadMatches();
        this.loadScores();
    }

    private void initViews() {
        // Opens the match-form link in the website screen; the tap is ignored while no response
        // has arrived, while the link is null or empty, or once the fragment has no context.
        requireView().findViewById(R.id.match_forms_view_group).setOnClickListener((View view) -> {
            if (this.getContext() == null || matchForm == null || matchForm.matchformLink == null || matchForm.matchformLink.isEmpty()) {
                return;
            }
            Bundle arguments = new Bundle();
            arguments.putString("url", matchForm.matchformLink);
            NavigationHelper.navigate(getContext(), R.id.website_fragment, arguments);
        });

        favoriteTeamsViewGroup = requireView().findViewById(R.id.favorite_teams_view_group);
        requireView().findViewById(R.id.ctvFavoriteTeams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigate(getContext(), R.id.competitions_favorite_teams_fragment);
            }
        });

        matchesViewGroup = requireView().findViewById(R.id.favorite_matches_view_group);
        requireView().findViewById(R.id.ctvFavoriteMatches).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigate(getContext(), R.id.competitions_favorite_matches_fragment);
            }
        });

        scoresViewGroup = requireView().findViewById(R.id.favorite_scores_view_group);
        requireView().findViewById(R.id.ctvFavoriteScores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigate(getContext(), R.id.competitions_favorite_scores_fragment);
            }
        });
    }

    private void loadMatchForms() {
        this.feedCount = this.feedCount + 1;
        MatchFormsLoadedListener listener = new MatchFormsLoadedListener();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, this.getContext());
        volleyFeedLoader.getAllUnitedCompetitionMatchForms();
    }

    private void setMatchForm(CompetitionMatchFormResponse matchForm) {
        this.matchForm = matchForm;
        // The group shows only for a positive count, displayed as its number (a count of 2 shows
        // "2"); a null response from a failed request or a count of zero hides it.
        if (matchForm != null && matchForm.countMatchforms != null && matchForm.countMatchforms > 0) {
            requireView().findViewById(R.id.match_forms_view_group).setVisibility(View.VISIBLE);

            TextView countMatchFormsView = requireView().findViewById(R.id.match_forms_count_view);
            countMatchFormsView.setText(String.valueOf(matchForm.countMatchforms));

        } else {
            requireView().findViewById(R.id.match_forms_view_group).setVisibility(View.GONE);
        }
    }

    private void loadFavoriteTeams() {
        favoritesView.setVisibility(View.GONE);
        this.feedCount = this.feedCount + 1;
        FavoriteTeamsLoadedListener listener = new FavoriteTeamsLoadedListener();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, this.getContext());
        volleyFeedLoader.getAllUnitedCompetitionFavoriteTeams();
    }

    /**
     * Rebuilds the team list from DataController, adding at most three views. With five teams, the
     * third addView brings the child count to 3; since 5 exceeds 3 the full-list link appears and
     * the loop returns. With exactly three, it returns with the link still hidden.
     */
    private void setFavoriteTeams() {
        favoriteTeamsViewGroup.removeAllViews();

        // An empty list leaves favoritesView's visibility unchanged, so it stays hidden after
        // loadFavoriteTeams hid it.
        if (DataController.getInstance().getCompetitionFavoriteTeams().size() > 0) {
            favoritesView.setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.ctvFavoriteTeams).setVisibility(View.GONE);
            for (FavoriteTeamResponse favoriteTeam : DataController.getInstance().getCompetitionFavoriteTeams()) {
                CompetitionsFavoriteView mTeamView = new CompetitionsFavoriteView(requireContext());
                mTeamView.setTeam(favoriteTeam);
                favoriteTeamsViewGroup.addView(mTeamView);

                // Show at most three teams; link to the full list when there are more
                int teamViewsCount = favoriteTeamsViewGroup.getChildCount();
                if (teamViewsCount >= 3) {
                    if (DataController.getInstance().getCompetitionFavoriteTeams().size() > 3) {
                        requireView().findViewById(R.id.ctvFavoriteTeams).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    private void loadMatches() {
        matchesView.setVisibility(View.GONE);
        this.feedCount = this.feedCount + 1;
        MatchesLoadedListener listener = new MatchesLoadedListener();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, this.getContext());

        boolean forHomepage = true;
        volleyFeedLoader.getAllUnitedCompetitionFavoriteMatches(forHomepage);
    }

    /**
     * The section becomes visible even for a null or empty response, then shows its "none" text
     * with the full-list link hidden; every returned match is added, with no cap like the one on
     * teams.
     */
    private void setMatches(CompetitionsTeamMatchesResponse matchesResponse) {
        matchesViewGroup.removeAllViews();
        matchesView.setVisibility(View.VISIBLE);

        if (matchesResponse == null || matchesResponse.matches == null || matchesResponse.matches.length == 0) {
            requireView().findViewById(R.id.tvFavoriteMatchesNone).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.ctvFavoriteMatches).setVisibility(View.GONE);
            return;
        }

        requireView().findViewById(R.id.tvFavoriteMatchesNone).setVisibility(View.GONE);
        requireView().findViewById(R.id.ctvFavoriteMatches).setVisibility(View.VISIBLE);

        for (CompetitionMatch competitionMatch : matchesResponse.matches) {
            CompetitionsFeaturedMatchView mFeaturedMatchView = new CompetitionsFeaturedMatchView(requireContext());
            mFeaturedMatchView.setFeaturedMatch(competitionMatch, false);
            matchesViewGroup.addView(mFeaturedMatchView);
        }
    }

    private void loadScores() {
        scoresView.setVisibility(View.GONE);
        this.feedCount = this.feedCount + 1;
        ScoresLoadedListener listener = new ScoresLoadedListener();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, this.getContext());
        boolean forHomepage = true;
        volleyFeedLoader.getAllUnitedCompetitionFavoriteScores(forHomepage);
    }

    /**
     * Same pattern as setMatches: always visible, "none" text for a null or empty response,
     * otherwise one view for each returned score.
     */
    private void setScores(CompetitionsTeamScoresResponse scoresResponse) {
        scoresViewGroup.removeAllViews();
        scoresView.setVisibility(View.VISIBLE);

        if (scoresResponse == null || scoresResponse.scores == null || scoresResponse.scores.length == 0) {
            requireView().findViewById(R.id.tvFavoriteScoresNone).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.ctvFavoriteScores).setVisibility(View.GONE);
            return;
        }

        requireView().findViewById(R.id.tvFavoriteScoresNone).setVisibility(View.GONE);
        requireView().findViewById(R.id.ctvFavoriteScores).setVisibility(View.VISIBLE);

        for (CompetitionScore competitionScore : scoresResponse.scores) {
            CompetitionsFeaturedMatchView mFeaturedMatchView = new CompetitionsFeaturedMatchView(requireContext());
            mFeaturedMatchView.setFeaturedScore(competitionScore);
            scoresViewGroup.addView(mFeaturedMatchView);
        }
    }

    /**
     * Called once for each finished request. After loadFavorites the counter is 4, and the first
     * three calls lower it to 3, 2 and 1 and return. The fourth reaches 0 and hides the animation.
     * If no favorite teams are stored, the matches and scores sections are then hidden even if
     * they were filled, and the no-favorites message shows instead.
     */
    private void feedFinished() {
        this.feedCount = this.feedCount - 1;
        if (this.feedCount > 0) {
            return;
        }
        loadingAnimationView.setVisibility(View.GONE);
        if (!DataController.getInstance().hasCompetitionFavoriteTeams()) {
            favoritesView.setVisibility(View.GONE);
            matchesView.setVisibility(View.GONE);
            scoresView.setVisibility(View.GONE);
            requireView().findViewById(R.id.noFavorites).setVisibility(View.VISIBLE);

        } else {
            requireView().findViewById(R.id.noFavorites).setVisibility(View.GONE);
        }
    }

    private class ScoresLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamScoresResponse> {

        @Override
        public void onResponse(CompetitionsTeamScoresResponse response) {
            // Once the view is destroyed the response is dropped, feedFinished is skipped and
            // feedCount keeps its value; the next loadFavorites resets it.
            if (getView() == null) {
                return;
            }
            setScores(response);
            feedFinished();
        }

        @Override
        public void onRequestFailed(int volleyError, ErrorMessage errorMessage) {
            // A failure is routed through onResponse(null), so success and failure both end in one
            // feedFinished call, and setScores shows its empty state.
            this.onResponse(null);
        }
    }

    private class MatchesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamMatchesResponse> {

        @Override
        public void onResponse(CompetitionsTeamMatchesResponse response) {
            if (getView() == null) {
                return;
            }
            setMatches(response);
            feedFinished();
        }

        @Override
        public void onRequestFailed(int volleyError, ErrorMessage errorMessage) {
            this.onResponse(null);
        }
    }

    private class MatchFormsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionMatchFormResponse> {

        @Override
        public void onResponse(CompetitionMatchFormResponse response) {
            if (getView() == null) {
                return;
            }
            setMatchForm(response);
            feedFinished();
        }

        @Override
        public void onRequestFailed(int volleyError, ErrorMessage errorMessage) {
            this.onResponse(null);
        }
    }

    private class FavoriteTeamsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeamResponse[]> {

        @Override
        public void onResponse(FavoriteTeamResponse[] response) {
            // The teams are stored before the view check, so a response that arrives after the
            // view is gone still updates DataController. A null response from a failed request
            // keeps the previously stored list, which setFavoriteTeams then redraws.
            if (response != null) {
                DataController.getInstance().setCompetitionFavoriteTeams(response);
            }
            if (getView() == null) {
                return;
            }
            setFavoriteTeams();
            feedFinished();
        }

        @Override
        public void onRequestFailed(int volleyError, ErrorMessage errorMessage) {
            this.onResponse(null);
        }
    }
}
