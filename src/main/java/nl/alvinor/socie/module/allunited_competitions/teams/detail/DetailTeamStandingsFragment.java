/*
 * Shows the standings table for one pool of an AllUnited team. onViewCreated reads the "group" and
 * "poolSelected" arguments, sets up the toolbar and finds the list, and keeps them in fields.
 * onResume then uses those fields to fill the screen, so the two must run in that order. On every
 * resume the team is fetched again from DataController. Its standing header fills the column
 * titles above the list, and the standing lines go to an AdapterTeamStandings. If no group
 * argument was passed, the screen navigates up instead.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.detail;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamStandings;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailTeamStandingsFragment extends Fragment {

    private AppendedGroup group;
    private ListView listView;
    /**
     * Index into team.pools that picks the pool shown. It stays 0, the first pool, unless the
     * "poolSelected" argument gives another value.
     */
    private int poolSelected = 0;

    public DetailTeamStandingsFragment() {
        super(R.layout.activity_detail_team_standings);

    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment has no arguments bundle
        // at all, while a bundle without "group" yields null and takes the navigate-up branch
        // below.
        group = (AppendedGroup) requireArguments().getSerializable("group");

        if (group != null) {
            poolSelected = requireArguments().getInt("poolSelected", 0);
            ToolbarHelper.init((Toolbar) v.findViewById(R.id.toolbar), getString(R.string.teams_standings));

            listView = v.findViewById(R.id.listView);

            UtilAnalytics.logScreen(getContext(), "TEAM_STANDINGS", "group_id", group._id);
        } else {
            // The fragment still resumes after navigating up, so onResume skips filling the screen
            // when group is null.
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (group == null) {
            return;
        }
        // The team is looked up on each resume rather than once, so coming back to this screen
        // rebuilds the header and list from what DataController holds at that moment. A null team
        // leaves the header and list untouched.
        AllUnitedTeam team = DataController.getInstance().getAllUnitedTeam(group._id);

        if (team != null) {
            // poolSelected must be a valid index into team.pools, otherwise get throws
            // IndexOutOfBoundsException.
            AllUnitedTeam.AllUnitedTeamPoolStanding standings = team.pools.get(poolSelected).standing;

            ((TextView) requireView().findViewById(R.id.tvTeam)).setText(standings.header.teamName);
            ((TextView) requireView().findViewById(R.id.tvTeam)).setTypeface(null, Typeface.BOLD);
            ((TextView) requireView().findViewById(R.id.tvTeam)).setTextColor(getResources().getColor(R.color.txtPrimary));

            // Each header cell that has a value gets its text, bold type and the txtPrimary
            // colour, and a cell with no value is hidden with GONE. For the played column
            // totalMatches takes precedence over matches. For example, with totalMatches null and
            // matches set, matches is shown.
            if (standings.header.totalMatches != null) {
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setText(standings.header.totalMatches);
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else if (standings.header.matches != null) {
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setText(standings.header.matches);
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvPlayed)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvPlayed).setVisibility(View.GONE);
            }

            // Won, draw, lost and penalty points each have a single source field, so each is shown
            // or hidden on that field alone.
            if (standings.header.won != null) {
                ((TextView) requireView().findViewById(R.id.tvWon)).setText(standings.header.won);
                ((TextView) requireView().findViewById(R.id.tvWon)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvWon)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvWon).setVisibility(View.GONE);
            }

            if (standings.header.draw != null) {
                ((TextView) requireView().findViewById(R.id.tvDraw)).setText(standings.header.draw);
                ((TextView) requireView().findViewById(R.id.tvDraw)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvDraw)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvDraw).setVisibility(View.GONE);
            }

            if (standings.header.lost != null) {
                ((TextView) requireView().findViewById(R.id.tvLost)).setText(standings.header.lost);
                ((TextView) requireView().findViewById(R.id.tvLost)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvLost)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvLost).setVisibility(View.GONE);
            }

            if (standings.header.penaltyPoints != null) {
                ((TextView) requireView().findViewById(R.id.tvPenaltyPoints)).setText(standings.header.penaltyPoints);
                ((TextView) requireView().findViewById(R.id.tvPenaltyPoints)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvPenaltyPoints)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvPenaltyPoints).setVisibility(View.GONE);
            }

            // Same precedence as the played column: totalPoints is preferred, points is the
            // fallback, and the column is hidden when both are null.
            if (standings.header.totalPoints != null) {
                ((TextView) requireView().findViewById(R.id.tvPoints)).setText(standings.header.totalPoints);
                ((TextView) requireView().findViewById(R.id.tvPoints)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvPoints)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else if (standings.header.points != null) {
                ((TextView) requireView().findViewById(R.id.tvPoints)).setText(standings.header.points);
                ((TextView) requireView().findViewById(R.id.tvPoints)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvPoints)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvPoints).setVisibility(View.GONE);
            }

            // When both goalsFor and goalsAgainst exist, the column title is the fixed text "+/-"
            // rather than either header value. The average header text is used only when at least
            // one of those two is missing, and the column is hidden when average is also null.
            if (standings.header.goalsFor != null && standings.header.goalsAgainst != null) {
                ((TextView) requireView().findViewById(R.id.tvGoals)).setText("+/-");
                ((TextView) requireView().findViewById(R.id.tvGoals)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvGoals)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else if (standings.header.average != null) {
                ((TextView) requireView().findViewById(R.id.tvGoals)).setText(standings.header.average);
                ((TextView) requireView().findViewById(R.id.tvGoals)).setTypeface(null, Typeface.BOLD);
                ((TextView) requireView().findViewById(R.id.tvGoals)).setTextColor(getResources().getColor(R.color.txtPrimary));
            } else {
                requireView().findViewById(R.id.tvGoals).setVisibility(View.GONE);
            }

            // The flag is derived from the same pool whose standing is shown and is passed to the
            // adapter together with that standing's lines.
            boolean hasMultipleHomeTeams = TeamHelper.hasMultipleHomeTeams(team.pools.get(poolSelected));
            listView.setAdapter(new AdapterTeamStandings(getContext(), standings.lines, hasMultipleHomeTeams));
        }
    }
}
