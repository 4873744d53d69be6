/*
 * Shows teams taken from a serialized team list passed in the arguments, in one of two modes
 * chosen by which argument is present. In "teamGroup" mode it lists the teams of one group and
 * activity code. In "sportType" mode it lists the sport's teams, or for larger inputs the sport's
 * group names. The mode is fixed once in onViewCreated, and updateListView rebuilds the adapter
 * from the arguments on every resume. Clicking a team opens its detail screen, and clicking a
 * group opens this same fragment again in teamGroup mode with the same unfiltered list.
 */
package nl.alvinor.socie.module.teams;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.adapter.AdapterTeamGroups;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class TeamGroupSportTypeFragment extends Fragment {

    private LoadingViewHelper loadingViewHelper;
    /**
     * Backs the adapter whenever teams are shown, and clicks index into it by position, so it must
     * hold exactly what the adapter displays.
     */
    private List<TeamsModuleGroupsResponse> teams;
    /**
     * Only set when the sportType list is split into groups; while it stays null, clicks in
     * sportType mode are handled as team clicks.
     */
    private List<TeamsModuleGroupsResponse> teamGroups;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String sportType;
    private String teamGroup;
    private String activityCode;

    public TeamGroupSportTypeFragment() {
        super(R.layout.list_view_activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // Nothing is fetched here because the list comes straight from the arguments, so the
        // loading view stays hidden and only serves as the empty-results state.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(requireContext(), view, null);
        loadingViewHelper.hide();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is disabled since there is no remote source to reload from.
        swipeRefreshLayout.setEnabled(false);

        // The teamGroup argument is checked first, so if both arguments are present the fragment
        // runs in teamGroup mode.
        if (requireArguments().getString("teamGroup") != null) {
            teamGroup = requireArguments().getString("teamGroup");
            activityCode = requireArguments().getString("activityCode");
            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // teams is assigned in updateListView during onResume, which runs before any
                    // row can be tapped.
                    onTeamClicked(teams.get(i));
                }
            });
            ToolbarHelper.init(toolbar, teamGroup);
            UtilAnalytics.logScreen(getContext(), "TEAMS", null, null);

        } else if (requireArguments().getString("sportType") != null) {
            sportType = requireArguments().getString("sportType");
            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (teamGroups == null) onTeamClicked(teams.get(i));
                    else onTeamGroupClicked(teamGroups.get(i));
                }
            });
            ToolbarHelper.init(toolbar, sportType);
            UtilAnalytics.logScreen(getContext(), "TEAM_GROUPS", null, null);

        } else {
            // Without either argument there is nothing to list, so the fragment leaves the screen.
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a detail screen rebuilds the adapter from the
        // arguments.
        updateListView();
    }

    private void updateListView() {

        // The cast assumes the "teams" argument was stored as an ArrayList, as onTeamGroupClicked
        // does when it forwards the same value.
        List<TeamsModuleGroupsResponse> teamsArrayList = (ArrayList<TeamsModuleGroupsResponse>) requireArguments().getSerializable("teams");
        if (teamGroup != null) {
            // Keeps only the teams matching both the activity code and the group name received
            // from the parent screen.
            teams = TeamHelper.filter(teamsArrayList, activityCode, teamGroup);
            if (teams != null && teams.size() != 0) {
                listView.setAdapter(new AdapterGroups(getContext(), teams));
            } else {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.teams_empty_text);
            }
        } else if (sportType != null) {
            teams = TeamHelper.filter(teamsArrayList, sportType);
            // Small lists show the teams directly, larger ones are split into team groups
            if (teamsArrayList.size() < 20) {
                listView.setAdapter(new AdapterGroups(getContext(), teams));
            } else {
                // The threshold above counts the whole argument list rather than the filtered
                // teams: with 19 entries the sport's teams are listed, with 20 or more the group
                // names for the sport type are listed instead.
                teamGroups = TeamHelper.getGroupNames(teamsArrayList, sportType);
                if (teamGroups != null && teamGroups.size() != 0) {
                    listView.setAdapter(new AdapterTeamGroups(getContext(), teamGroups, teamsArrayList));
                } else {
                    loadingViewHelper.noResults();
                    loadingViewHelper.setText(R.string.teams_empty_text);
                }
            }
        }
    }

    private void onTeamClicked(TeamsModuleGroupsResponse team) {

        Bundle bundle = new Bundle();
        // Only the team's appendedGroup is passed to the detail screen.
        bundle.putSerializable("group", team.appendedGroup);

        NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
    }

    private void onTeamGroupClicked(TeamsModuleGroupsResponse teamGroup) {

        // The unfiltered list is forwarded unchanged, so the nested instance can filter it by this
        // group's name and activity code.
        Serializable teamsArrayList = requireArguments().getSerializable("teams");
        Bundle bundle = new Bundle();
        bundle.putString("teamGroup", teamGroup.displayGroupName);
        bundle.putString("activityCode", teamGroup.appendedGroup.activityCode);
        bundle.putSerializable("teams", teamsArrayList);

        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }
}
