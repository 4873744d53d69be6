/*
 * Shows one player's matches in one tournament. The header comes from the cached tournament,
 * looked up by player number and tournament id. Cached matches are drawn at once, then fresh ones
 * are requested with both ids. The one result method clears and redraws the list, and a failure
 * only shows a toast.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.view.View;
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
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A player's matches in one KNLTB tournament. The arguments "tennisBondsnummer" and
 * "tournamentId" name them; the tournament itself comes from the player's cached tournaments.
 */
public class KnltbTournamentFragment extends Fragment {

    private View emptyTextView;
    private LinearLayout matchesList;

    public KnltbTournamentFragment() {
        super(R.layout.knltb_tournament_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String tennisBondsnummer = requireArguments().getString("tennisBondsnummer");
        String tournamentId = requireArguments().getString("tournamentId");

        KnltbTournament tournament = DataController.getInstance().getKnltbTournamentById(tennisBondsnummer, tournamentId);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Without a cached tournament, the toolbar shows the generic tournaments title and the
        // header texts stay as the layout sets them.
        ToolbarHelper.init(toolbar, tournament != null ? tournament.getName() : getString(R.string.knltb_tournaments));

        if (tournament != null) {
            ((TextView) view.findViewById(R.id.name_text_view)).setText(tournament.getName());
            String dates = KnltbHelper.formatDate(getContext(), tournament.getBeginDate());
            // The end date is added only when it exists and differs from the begin date. A one-day
            // tournament shows a single date; a longer one shows "begin - end", each formatted by
            // KnltbHelper.
            if (tournament.getEndDate() != null && !tournament.getEndDate().equals(tournament.getBeginDate())) {
                dates = dates + " - " + KnltbHelper.formatDate(getContext(), tournament.getEndDate());
            }
            ((TextView) view.findViewById(R.id.info_text_view)).setText(KnltbHelper.join(dates, tournament.getLocation()));
        }

        emptyTextView = view.findViewById(R.id.empty_text_view);
        matchesList = view.findViewById(R.id.matches_list);

        // Cached matches are keyed by the tournament id alone, while the request also sends the
        // player number.
        List<KnltbTournamentMatch> matches = DataController.getInstance().getKnltbTournamentMatches(tournamentId);
        if (matches != null) {
            onKnltbPlayerTournamentMatchesResult(matches);
        }
        new VolleyFeedLoader(this, getContext()).getKnltbPlayerTournamentMatches(tennisBondsnummer, tournamentId);

        UtilAnalytics.logScreen(getContext(), "KNLTB_TOURNAMENT", "tournament_id", tournamentId);
    }

    public void onKnltbPlayerTournamentMatchesResult(List<KnltbTournamentMatch> matches) {
        if (getView() == null) return;

        matchesList.removeAllViews();
        // The empty text shows only for an empty list, so it never appears together with rows.
        emptyTextView.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
        for (KnltbTournamentMatch match : matches) {
            // The title joins the event and the round. The subtitle joins the opponent, the score
            // and the formatted date, in that order.
            String title = KnltbHelper.join(match.getEvent(), match.getRound());
            String text = KnltbHelper.join(match.getOpponent(), match.getScore(), KnltbHelper.formatDate(getContext(), match.getDate()));
            // A null listener makes these rows not tappable.
            KnltbHelper.addRow(matchesList, title, text, null);
        }
    }

    public void requestFailed() {
        if (getView() == null) return;

        // Rows already drawn stay on screen; only a toast is shown.
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
