/*
 * Shows one team by id: its header, the standing of its department, its program and its played
 * matches. Cached lists are drawn first, then the team, program, matches and favorite are
 * requested, and each result method clears and redraws its own section. The standing is fetched
 * from updateTeam, which runs for the cached team and again for each fetched team with the same
 * id; the standingsRequested flag limits that to one request. The favorite id picks the button's
 * label and what a tap sends.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A KNLTB competition team: the standing of its department, its program and its played matches;
 * the member can make it a favorite. The argument "teamId" names the team.
 */
public class KnltbTeamFragment extends Fragment {

    private String teamId;
    private String favoriteId;
    /**
     * Set when the standings request goes out, so later calls to updateTeam only redraw from the
     * cache and do not ask again.
     */
    private boolean standingsRequested;

    private Toolbar toolbar;
    private TextView nameTextView;
    private TextView infoTextView;
    private Button favoriteButton;
    private View standingsHeader;
    private LinearLayout standingsList;
    private View programHeader;
    private LinearLayout programList;
    private View matchesHeader;
    private LinearLayout matchesList;

    public KnltbTeamFragment() {
        super(R.layout.knltb_team_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        teamId = requireArguments().getString("teamId");

        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar starts with a generic title until updateTeam puts the team name there.
        ToolbarHelper.init(toolbar, getString(R.string.common_teams));

        nameTextView = view.findViewById(R.id.name_text_view);
        infoTextView = view.findViewById(R.id.info_text_view);
        favoriteButton = view.findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        standingsHeader = view.findViewById(R.id.standings_header_text_view);
        standingsList = view.findViewById(R.id.standings_list);
        programHeader = view.findViewById(R.id.program_header_text_view);
        programList = view.findViewById(R.id.program_list);
        matchesHeader = view.findViewById(R.id.matches_header_text_view);
        matchesList = view.findViewById(R.id.matches_list);
        // Drawn with no favorite id yet, so the button starts with the add label while the
        // favorite check is pending.
        updateFavoriteButton();

        DataController dataController = DataController.getInstance();
        KnltbTeam team = dataController.getKnltbTeam(teamId);
        if (team != null) {
            updateTeam(team);
        }
        // Each cached getter is called twice, once to test it for null and once to draw its list.
        if (dataController.getKnltbTeamMatchesProgram(teamId) != null) {
            onKnltbTeamProgramResult(dataController.getKnltbTeamMatchesProgram(teamId));
        }
        if (dataController.getKnltbTeamMatchesPlayed(teamId) != null) {
            onKnltbTeamMatchesResult(dataController.getKnltbTeamMatchesPlayed(teamId));
        }

        // The standing needs the team's department, so it is requested once the team is known.
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        // The team is asked for by id alone, with the club filter left null; its answer reaches
        // updateTeam.
        loader.getKnltbTeams(teamId, null);
        loader.getKnltbTeamProgram(teamId);
        loader.getKnltbTeamMatches(teamId);
        loader.getFavorites("knltbTeamId", teamId);

        UtilAnalytics.logScreen(getContext(), "KNLTB_TEAM", "team_id", teamId);
    }

    private void updateTeam(KnltbTeam team) {
        toolbar.setTitle(team.getName());
        nameTextView.setText(team.getName());
        // The info line joins the club name and the department name.
        infoTextView.setText(KnltbHelper.join(team.getClubName(), team.getDepartmentName()));

        // A standing already cached for the department is drawn at once, whether or not a request
        // follows.
        List<KnltbTeamStanding> standings = DataController.getInstance().getKnltbTeamStandings(team.getDepartmentId());
        if (standings != null) {
            onKnltbTeamStandingsResult(standings);
        }
        // The request goes out only once, and only when the team has a department id. A team
        // without one never gets a fetched standing.
        if (!standingsRequested && team.getDepartmentId() != null) {
            standingsRequested = true;
            new VolleyFeedLoader(this, getContext()).getKnltbTeamStandings(team.getDepartmentId());
        }
    }

    private void updateFavoriteButton() {
        favoriteButton.setEnabled(true);
        favoriteButton.setText(favoriteId != null ? R.string.teams_remove_favorite : R.string.teams_add_favorite);
    }

    private void toggleFavorite() {
        // The button stays disabled until an answer comes, so a double tap sends one request.
        favoriteButton.setEnabled(false);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        if (favoriteId != null) {
            loader.deleteFavorite(favoriteId);
        } else {
            // The team favorite carries only the key and the team id.
            loader.setFavorite("knltbTeamId", teamId);
        }
    }

    /**
     * Asked by team id, so the team is the one whose id matches.
     */
    public void onKnltbTeamsResult(List<KnltbTeam> teams) {
        if (getView() == null) return;

        for (KnltbTeam team : teams) {
            // Ids are compared ignoring case, and updateTeam runs for every matching entry.
            if (teamId.equalsIgnoreCase(team.getId())) {
                updateTeam(team);
            }
        }
    }

    public void onKnltbTeamStandingsResult(List<KnltbTeamStanding> standings) {
        if (getView() == null) return;

        standingsList.removeAllViews();
        standingsHeader.setVisibility(standings.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeamStanding standing : standings) {
            // For example, a standing at position 3 for "Team A" gives the title "3. Team A". The
            // text fills played and points into a string resource as strings.
            String title = standing.getPosition() + ". " + standing.getTeamName();
            String text = getString(R.string.knltb_standing_played_points, String.valueOf(standing.getPlayed()), String.valueOf(standing.getPoints()));
            // A null listener makes standing rows not tappable.
            KnltbHelper.addRow(standingsList, title, text, null);
        }
    }

    public void onKnltbTeamProgramResult(List<KnltbTeamProgram> program) {
        if (getView() == null) return;

        programList.removeAllViews();
        programHeader.setVisibility(program.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeamProgram entry : program) {
            String title = entry.getHomeTeam() + " - " + entry.getAwayTeam();
            // The subtitle joins the date formatted by KnltbHelper with the location. Program rows
            // are not tappable.
            KnltbHelper.addRow(programList, title, KnltbHelper.join(KnltbHelper.formatDate(getContext(), entry.getDate()), entry.getLocation()), null);
        }
    }

    public void onKnltbTeamMatchesResult(List<KnltbTeamMatch> matches) {
        if (getView() == null) return;

        matchesList.removeAllViews();
        matchesHeader.setVisibility(matches.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeamMatch match : matches) {
            String title = match.getHomeTeam() + " - " + match.getAwayTeam();
            // Played match rows open the match screen with both the team id and the match id,
            // since that screen needs both for its request.
            KnltbHelper.addRow(matchesList, title, KnltbHelper.join(KnltbHelper.formatDate(getContext(), match.getDate()), match.getScore()), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("teamId", teamId);
                bundle.putString("matchId", match.getId());
                NavigationHelper.navigate(getContext(), R.id.knltb_team_match_fragment, bundle);
            });
        }
    }

    /**
     * The list holds the member's favorites for this team id; any entry means it is one.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (getView() == null) return;

        // Only the first entry's id is kept; an empty list means the team is not a favorite.
        favoriteId = favorites.isEmpty() ? null : favorites.get(0).get_id();
        updateFavoriteButton();
    }

    public void onSetFavoriteResult(String favoriteId) {
        if (getView() == null) return;

        this.favoriteId = favoriteId;
        updateFavoriteButton();
    }

    public void onDeleteFavoriteResult() {
        // This runs before the view check, so the cached favorite team is dropped even when the
        // screen has closed.
        DataController.getInstance().removeKnltbFavoriteTeam(teamId);
        if (getView() == null) return;

        favoriteId = null;
        updateFavoriteButton();
    }

    public void requestFailed() {
        if (getView() == null) return;

        // The button becomes tappable again with its label unchanged, and a toast tells the member
        // the request failed.
        updateFavoriteButton();
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
