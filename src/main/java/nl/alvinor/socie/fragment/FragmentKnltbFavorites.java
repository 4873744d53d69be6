/*
 * Lists the member's favorite clubs, teams and players in three sections. Each section has a
 * header that is hidden when its list is empty, and a shared empty text appears only when all
 * three are empty. onViewCreated only binds views. onResume draws the lists cached in
 * DataController and then starts three loader requests, whose answers arrive in onFavoritesResult,
 * onFavoriteTeamsResult and onFavoritePlayersResult. Each row opens the matching KNLTB detail
 * screen through NavigationHelper.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The member's favorite KNLTB clubs, teams and players. Each list is reloaded whenever the screen
 * shows, so a favorite added or removed elsewhere is seen on return.
 */
public class FragmentKnltbFavorites extends Fragment {

    private View clubsHeader;
    private LinearLayout clubsList;
    private View teamsHeader;
    private LinearLayout teamsList;
    private View playersHeader;
    private LinearLayout playersList;
    /**
     * Toggled by updateEmptyView, which counts the rows of all three lists after every section
     * update.
     */
    private View emptyTextView;

    public FragmentKnltbFavorites() {
        super(R.layout.fragment_knltb_favorites);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.knltb_favorites));

        clubsHeader = view.findViewById(R.id.clubs_header_text_view);
        clubsList = view.findViewById(R.id.clubs_list);
        teamsHeader = view.findViewById(R.id.teams_header_text_view);
        teamsList = view.findViewById(R.id.teams_list);
        playersHeader = view.findViewById(R.id.players_header_text_view);
        playersList = view.findViewById(R.id.players_list);
        emptyTextView = view.findViewById(R.id.empty_text_view);

        UtilAnalytics.logScreen(getContext(), "KNLTB_FAVORITES", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached lists first, then the three requests replace them.
        onFavoritesResult();
        // Cached teams and players may be null before the first load; those sections are then left
        // untouched until their request answers.
        if (DataController.getInstance().getKnltbFavoriteTeams() != null) {
            onFavoriteTeamsResult(DataController.getInstance().getKnltbFavoriteTeams());
        }
        if (DataController.getInstance().getKnltbFavoritePlayers() != null) {
            onFavoritePlayersResult(DataController.getInstance().getKnltbFavoritePlayers());
        }

        // One loader carries all three requests, and each answer redraws only its own section.
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        loader.getFavorites();
        loader.getFavoriteKnltbTeams();
        loader.getFavoriteKnltbPlayers();
    }

    /**
     * The favorites are read from DataController, where the loader stored them.
     */
    public void onFavoritesResult() {
        // onResume calls this without a null check and no list is passed in, so DataController
        // must return a non-null clubs list even before the first request answers.
        if (getView() == null) return;

        List<Favorite> clubs = DataController.getInstance().getKnltbFavoriteClubs();
        clubsList.removeAllViews();
        clubsHeader.setVisibility(clubs.isEmpty() ? View.GONE : View.VISIBLE);
        for (Favorite club : clubs) {
            // A club without a label is shown by its club number.
            KnltbHelper.addRow(clubsList, club.getLabel() != null ? club.getLabel() : club.getClubNumber(), club.getText(), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("clubNumber", club.getClubNumber());
                NavigationHelper.navigate(getContext(), R.id.knltb_club_fragment, bundle);
            });
        }
        // Called after every section, so the empty text reflects all three lists whichever answer
        // lands last.
        updateEmptyView();
    }

    public void onFavoriteTeamsResult(List<KnltbTeam> teams) {
        // Answers can arrive after the view is destroyed, when the view fields belong to a dead
        // layout.
        if (getView() == null) return;

        teamsList.removeAllViews();
        teamsHeader.setVisibility(teams.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeam team : teams) {
            KnltbHelper.addRow(teamsList, team.getName(), KnltbHelper.join(team.getClubName(), team.getDepartmentName()), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("teamId", team.getId());
                NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
            });
        }
        updateEmptyView();
    }

    public void onFavoritePlayersResult(List<KnltbPlayer> players) {
        if (getView() == null) return;

        playersList.removeAllViews();
        playersHeader.setVisibility(players.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbPlayer player : players) {
            KnltbHelper.addRow(playersList, player.getName(), KnltbHelper.getPlayerInfo(getContext(), player), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("tennisBondsnummer", player.getTennisBondsnummer());
                // The whole player object travels along with its number.
                bundle.putSerializable("player", player);
                NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
            });
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Example: 0 club rows, 2 team rows and 0 player rows give false, so the text is hidden.
        boolean empty = clubsList.getChildCount() == 0 && teamsList.getChildCount() == 0 && playersList.getChildCount() == 0;
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
