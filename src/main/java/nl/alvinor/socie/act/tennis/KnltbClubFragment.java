/*
 * Shows one club chosen by number. It draws first from whatever DataController already holds, then
 * asks the network loader for the club, its teams and the member's favorite for that number. Each
 * public result method redraws one part of the screen from the list it is given, so a cached draw
 * is overwritten when fresher data arrives. The favorite id is the shared state: it picks the
 * button's label, decides whether a tap deletes or creates, and is replaced by the favorite
 * results. Every result method stops once the view is gone, except that the delete result first
 * updates the cache.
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
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A KNLTB club with its teams; the member can make it a favorite. The argument "clubNumber" names
 * the club.
 */
public class KnltbClubFragment extends Fragment {

    /**
     * Read from the arguments in onViewCreated. It is the key for every lookup and request here,
     * and the fallback title while no club name is known.
     */
    private String clubNumber;
    private KnltbClub club;
    /**
     * Id of the member's favorite record for this club, or null when the club is not a favorite.
     * toggleFavorite sends it to delete, and the favorite results replace it.
     */
    private String favoriteId;

    private Toolbar toolbar;
    private TextView nameTextView;
    private TextView infoTextView;
    private Button favoriteButton;
    private View teamsHeader;
    private LinearLayout teamsList;

    public KnltbClubFragment() {
        super(R.layout.knltb_club_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clubNumber = requireArguments().getString("clubNumber");

        toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, clubNumber);

        nameTextView = view.findViewById(R.id.name_text_view);
        infoTextView = view.findViewById(R.id.info_text_view);
        favoriteButton = view.findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        teamsHeader = view.findViewById(R.id.teams_header_text_view);
        teamsList = view.findViewById(R.id.teams_list);

        // The cached club may be null. updateClub then shows the number as the title and leaves
        // the info line empty.
        club = DataController.getInstance().getKnltbClub(clubNumber);
        updateClub();
        updateFavoriteButton();

        List<KnltbTeam> teams = DataController.getInstance().getKnltbClubTeams(clubNumber);
        if (teams != null) {
            onKnltbTeamsResult(teams);
        }

        // The club is asked for by number alone and the teams by club alone, with the other filter
        // left null.
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        loader.getKnltbClubs(clubNumber, null);
        loader.getKnltbTeams(null, clubNumber);
        loader.getFavorites("clubNumber", clubNumber);

        UtilAnalytics.logScreen(getContext(), "KNLTB_CLUB", "club_number", clubNumber);
    }

    private void updateClub() {
        // Falls back to the number when either the club or its name is missing. For example, club
        // 12345 that is not loaded yet shows "12345" in both the toolbar and the header.
        String name = club != null && club.getName() != null ? club.getName() : clubNumber;
        toolbar.setTitle(name);
        nameTextView.setText(name);
        infoTextView.setText(club != null ? KnltbHelper.join(club.getClubNumber(), club.getCity()) : null);
    }

    private void updateFavoriteButton() {
        // This also re-enables the button that toggleFavorite disables, so any favorite answer or
        // failure makes it tappable again.
        favoriteButton.setEnabled(true);
        favoriteButton.setText(favoriteId != null ? R.string.teams_remove_favorite : R.string.teams_add_favorite);
    }

    private void toggleFavorite() {
        // The button stays disabled until an answer comes, so a quick second tap does not send a
        // second request.
        favoriteButton.setEnabled(false);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        if (favoriteId != null) {
            loader.deleteFavorite(favoriteId);
        } else {
            // The club favorite carries its name as label and "number name" as text, which the
            // favorites list shows.
            String name = club != null ? club.getName() : null;
            // The name may be null here when the club was never loaded; the number is then the
            // only known part.
            loader.setFavorite("clubNumber", clubNumber, name, KnltbHelper.join(clubNumber, name));
        }
    }

    public void onKnltbClubsResult(List<KnltbClub> clubs) {
        if (getView() == null) return;

        // Numbers are compared ignoring case, and the loop does not stop at a hit, so the last
        // matching entry wins. With no match, the club already shown stays.
        for (KnltbClub result : clubs) {
            if (clubNumber.equalsIgnoreCase(result.getClubNumber())) {
                club = result;
            }
        }
        updateClub();
    }

    public void onKnltbTeamsResult(List<KnltbTeam> teams) {
        if (getView() == null) return;

        // Clearing first keeps a cached list and a fetched one from stacking up in the same
        // container.
        teamsList.removeAllViews();
        teamsHeader.setVisibility(teams.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeam team : teams) {
            // Each row's listener captures its own team, so a tap opens that team's screen by its
            // id.
            KnltbHelper.addRow(teamsList, team.getName(), team.getDepartmentName(), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("teamId", team.getId());
                NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
            });
        }
    }

    /**
     * The list holds the member's favorites for this club number; any entry means it is one.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (getView() == null) return;

        // Only the first entry's id is kept; an empty list means the club is not a favorite.
        favoriteId = favorites.isEmpty() ? null : favorites.get(0).get_id();
        updateFavoriteButton();
    }

    public void onSetFavoriteResult(String favoriteId) {
        if (getView() == null) return;

        this.favoriteId = favoriteId;
        updateFavoriteButton();
    }

    public void onDeleteFavoriteResult() {
        // This runs before the view check, so the cached favorite is removed even when the screen
        // has already closed. The field still holds the deleted id at this point.
        DataController.getInstance().removeFavorite(favoriteId);
        if (getView() == null) return;

        favoriteId = null;
        updateFavoriteButton();
    }

    public void requestFailed() {
        if (getView() == null) return;

        // After a failure, the button shows the unchanged state again and becomes tappable.
        updateFavoriteButton();
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
