/*
 * Shows the games of one played team match. The header comes from the cached played match looked
 * up by match id. Cached game results are drawn at once, then fresh ones are requested with both
 * the team id and the match id. The one result method clears and redraws the list, and a failure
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
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The games of one played KNLTB team match. The arguments "teamId" and "matchId" name it; the
 * match itself comes from the team's cached played matches.
 */
public class KnltbTeamMatchFragment extends Fragment {

    private View emptyTextView;
    private LinearLayout resultsList;

    public KnltbTeamMatchFragment() {
        super(R.layout.knltb_team_match_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String teamId = requireArguments().getString("teamId");
        String matchId = requireArguments().getString("matchId");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_results));

        // The match is looked up by match id alone. When it is not cached, the header texts stay
        // as the layout sets them.
        KnltbTeamMatch match = DataController.getInstance().getKnltbTeamMatchPlayed(matchId);
        if (match != null) {
            ((TextView) view.findViewById(R.id.name_text_view)).setText(match.getHomeTeam() + " - " + match.getAwayTeam());
            ((TextView) view.findViewById(R.id.info_text_view)).setText(KnltbHelper.join(KnltbHelper.formatDate(getContext(), match.getDate()), match.getScore()));
        }

        emptyTextView = view.findViewById(R.id.empty_text_view);
        resultsList = view.findViewById(R.id.results_list);

        // Cached results are shown before the network answer, which then redraws the list.
        List<KnltbTeamMatchResult> results = DataController.getInstance().getKnltbTeamMatchResults(matchId);
        if (results != null) {
            onKnltbTeamMatchesResult(results);
        }
        // The request needs the team id as well as the match id, though the cache lookups above
        // use only the match id.
        new VolleyFeedLoader(this, getContext()).getKnltbTeamMatchResults(teamId, matchId);

        UtilAnalytics.logScreen(getContext(), "KNLTB_TEAM_MATCH", "match_id", matchId);
    }

    public void onKnltbTeamMatchesResult(List<KnltbTeamMatchResult> results) {
        if (getView() == null) return;

        resultsList.removeAllViews();
        // The empty text shows only for an empty list, so it never appears together with rows.
        emptyTextView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        for (KnltbTeamMatchResult result : results) {
            // The title joins the game and its score. The subtitle puts the home players and the
            // away players either side of " - ".
            String title = KnltbHelper.join(result.getGame(), result.getScore());
            KnltbHelper.addRow(resultsList, title, result.getHomePlayers() + " - " + result.getAwayPlayers(), null);
        }
    }

    public void requestFailed() {
        if (getView() == null) return;

        // Rows already drawn stay on screen; only a toast is shown.
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
