/*
 * Shows the matches of one ladder league standing, chosen by the course code argument, in a list
 * with a header label that follows the scroll position. onViewCreated checks the arguments and
 * wires the views. onResume takes the standing from the DataController cache when one is there,
 * and otherwise starts a request through VolleyFeedLoader, the same request a pull-to-refresh
 * starts. Results come in through onLadderLeagueStandingResult and failures through requestFailed,
 * and both stop the refresh spinner. updateListView rebuilds the matches field from the standing,
 * and the scroll listener reads that field to choose the header text.
 */
package nl.alvinor.socie.module.allunited.ladderleagues;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisLadderLeagueMatches;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;
import nl.alvinor.socie.util.UtilAnalytics;

public class TennisLadderLeagueMatchesFragment extends Fragment {

    private nl.alvinor.socie.model.modules.Module module;
    private String coursecode;
    private LadderLeagueStanding ladderLeagueStanding;
    private ListView listView;
    private TextView tvFirstChar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Upcoming then played matches as last put into the list; null until the first updateListView,
     * which the scroll listener checks before it reads the adapter.
     */
    private List<LadderLeagueStanding.LadderLeagueMatch> matches;

    public TennisLadderLeagueMatchesFragment() {
        super(R.layout.activity_tennis_ladder_league_matches);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.ladderleague_matches));

        // Both arguments are required; when one is missing the screen navigates up and returns
        // early, leaving every view field null, which is why onResume checks swipeRefreshLayout.
        if (requireArguments().getString("module_id") == null || requireArguments().getString("coursecode") == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        String moduleId = requireArguments().getString("module_id");
        // The module's id is sent with every load request, so a module id the DataController does
        // not know leaves this null.
        module = DataController.getInstance().getModule(moduleId);
        coursecode = requireArguments().getString("coursecode");

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLadderLeagueStandings();
            }
        });

        tvFirstChar = view.findViewById(R.id.tvFirstChar);
        tvFirstChar.setBackgroundResource(R.drawable.bg_rounded_ladder_league);
        listView = view.findViewById(R.id.listView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (matches != null && matches.size() > 0) {

                    // The adapter item at the first visible position drives the header; a null
                    // item leaves the current label as it is.
                    Object item = listView.getAdapter().getItem(firstVisibleItem);

                    if (item == null)
                        return;

                    LadderLeagueStanding.LadderLeagueMatch tempMatch = (LadderLeagueStanding.LadderLeagueMatch) listView.getAdapter().getItem(firstVisibleItem);
                    // Rows whose challengeStatus equals "UITDAGING", ignoring case, show the
                    // challenges label; any other status shows the played label.
                    if (tempMatch.challengeStatus.equalsIgnoreCase("UITDAGING")) {
                        tvFirstChar.setText(R.string.ladderleague_challenges);
                    } else {
                        tvFirstChar.setText(R.string.ladderleague_played);
                    }
                }
            }
        });

        UtilAnalytics.logScreen(getContext(), "LADDER_LEAGUE_MATCHES", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view was never set up when arguments were missing; the screen is leaving already.
        if (swipeRefreshLayout == null) return;

        // The cache is read on every resume, so coming back to the screen shows whatever standing
        // the DataController holds now, without a new request.
        ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(coursecode);

        // Check if standing is already in cache:
        if (ladderLeagueStanding != null) {
            updateListView();
        }
        // Load standings:
        else {
            loadLadderLeagueStandings();
        }
    }

    private void loadLadderLeagueStandings() {
        // The spinner is shown for both the first load and pull-to-refresh, and is cleared in
        // onLadderLeagueStandingResult or requestFailed.
        swipeRefreshLayout.setRefreshing(true);
        new VolleyFeedLoader(this, getContext()).getLadderLeagueStanding(module.get_id(), coursecode);
    }

    /**
     * Stores the delivered standing in place of the one this fragment held, then rebuilds the list
     * from it.
     */
    public void onLadderLeagueStandingResult(LadderLeagueStanding ladderLeagueStanding) {
        swipeRefreshLayout.setRefreshing(false);

        this.ladderLeagueStanding = ladderLeagueStanding;
        updateListView();
    }

    private void updateListView() {

        // Compares match2 with match1, so sorting puts the latest beginDate first; a match
        // starting two days after another is listed above it.
        Comparator<LadderLeagueStanding.LadderLeagueMatch> comparator = (match1, match2) -> match2.beginDate.compareTo(match1.beginDate);

        matches = new ArrayList<>();

        if (ladderLeagueStanding.matchesUpcoming != null) {
            // Sorts the standing's own list in place, then appends a copy; upcoming matches always
            // come before played ones in the combined list.
            Collections.sort(ladderLeagueStanding.matchesUpcoming, comparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.matchesUpcoming));
        }

        if (ladderLeagueStanding.matchesPlayed!= null) {
            Collections.sort(ladderLeagueStanding.matchesPlayed, comparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.matchesPlayed));
        }

        // With no matches in either list, both the header label and the list are hidden.
        if (matches.size() > 0) {
            tvFirstChar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            // Without a context, when the fragment is detached, no adapter is built and the list
            // keeps the adapter it already had.
            if(getContext() == null) return;
            AdapterTennisLadderLeagueMatches adapter = new AdapterTennisLadderLeagueMatches(getContext(), coursecode, matches);
            listView.setAdapter(adapter);

        } else {
            tvFirstChar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stops the spinner and shows a toast; the list keeps whatever it showed before.
     */
    public void requestFailed() {
        swipeRefreshLayout.setRefreshing(false);

        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
