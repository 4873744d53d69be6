/*
 * Runs one text query against players and clubs at once and fills two lists. search clears both
 * lists, shows the spinner and sets a counter of two pending answers. Each result method fills its
 * list and lowers the counter; the answer that brings it to zero hides the spinner and decides
 * whether to show the empty text. A failure zeroes the counter and hides the spinner. Tapping a
 * row opens the player or club screen with the arguments that screen reads.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Searches KNLTB players and clubs at once. A query of digits only is taken as a player or club
 * number, anything else as a name.
 */
public class KnltbSearchFragment extends Fragment {

    private EditText searchEditText;
    private View progressBar;
    private View playersHeader;
    private LinearLayout playersList;
    private View clubsHeader;
    private LinearLayout clubsList;
    private View emptyTextView;
    /**
     * Number of answers still awaited for the current search. search sets it to 2 and
     * onResultArrived counts it down.
     */
    private int pendingResults;

    public KnltbSearchFragment() {
        super(R.layout.knltb_search_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_search));

        searchEditText = view.findViewById(R.id.search_edit_text);
        // The keyboard's search action and the search button both run the same search.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            // Other editor actions are not consumed, so they keep their default handling.
            return false;
        });
        view.findViewById(R.id.search_button).setOnClickListener(v -> search());

        progressBar = view.findViewById(R.id.progress_bar);
        playersHeader = view.findViewById(R.id.players_header_text_view);
        playersList = view.findViewById(R.id.players_list);
        clubsHeader = view.findViewById(R.id.clubs_header_text_view);
        clubsList = view.findViewById(R.id.clubs_list);
        emptyTextView = view.findViewById(R.id.empty_text_view);

        UtilAnalytics.logScreen(getContext(), "KNLTB_SEARCH", null, null);
    }

    private void search() {
        String query = searchEditText.getText().toString().trim();
        // A blank or whitespace-only query sends nothing and leaves the earlier results on screen.
        if (query.isEmpty()) return;

        Util.hideKeyboard(searchEditText);
        // The previous search's rows, headers and empty text are cleared before the new requests
        // go out.
        playersList.removeAllViews();
        clubsList.removeAllViews();
        playersHeader.setVisibility(View.GONE);
        clubsHeader.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        pendingResults = 2;

        // For example, "12345" is sent to both requests as a number and "Jansen" as a name. In
        // each call the other parameter is null.
        boolean isNumber = TextUtils.isDigitsOnly(query);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        loader.getKnltbPlayers(isNumber ? query : null, isNumber ? null : query);
        loader.getKnltbClubs(isNumber ? query : null, isNumber ? null : query);
    }

    public void onKnltbPlayersResult(List<KnltbPlayer> players) {
        if (getView() == null) return;

        playersList.removeAllViews();
        playersHeader.setVisibility(players.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbPlayer player : players) {
            // The subtitle joins the player's number with the info KnltbHelper builds for that
            // player.
            KnltbHelper.addRow(playersList, player.getName(), KnltbHelper.join(player.getTennisBondsnummer(), KnltbHelper.getPlayerInfo(getContext(), player)), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("tennisBondsnummer", player.getTennisBondsnummer());
                // The whole player goes along, so the player screen can fill its header without a
                // cache lookup.
                bundle.putSerializable("player", player);
                NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
            });
        }
        onResultArrived();
    }

    public void onKnltbClubsResult(List<KnltbClub> clubs) {
        if (getView() == null) return;

        clubsList.removeAllViews();
        clubsHeader.setVisibility(clubs.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbClub club : clubs) {
            KnltbHelper.addRow(clubsList, club.getName(), KnltbHelper.join(club.getClubNumber(), club.getCity()), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("clubNumber", club.getClubNumber());
                NavigationHelper.navigate(getContext(), R.id.knltb_club_fragment, bundle);
            });
        }
        onResultArrived();
    }

    /**
     * The spinner stays until both searches have answered; only then can "no results" be told.
     */
    private void onResultArrived() {
        // With two answers pending, the first takes the counter from 2 to 1 and returns. The
        // second takes it to 0 and finishes the search.
        pendingResults--;
        if (pendingResults > 0) return;

        progressBar.setVisibility(View.GONE);
        // The empty text is shown only when neither list received any row.
        boolean empty = playersList.getChildCount() == 0 && clubsList.getChildCount() == 0;
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void requestFailed() {
        if (getView() == null) return;

        // This ends the wait without showing the empty text; rows already drawn by the other
        // answer stay.
        pendingResults = 0;
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
