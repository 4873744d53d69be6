/*
 * Shows the played matches of one pool of a group's team, newest first, with a header showing the
 * date of the topmost visible match. onViewCreated reads the group, team name and pool index from
 * the arguments and wires the list. onResume then fetches the team from DataController by group
 * id, sorts the matches and builds the adapter. The click and scroll listeners index the matches
 * field by list position, so it must stay the same list the adapter was built from.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam.AllUnitedTeamMatch;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailTeamResultsFragment extends Fragment {

    private AppendedGroup group;
    private ListView listView;
    private TextView tvHeader;
    private String teamName;
    private List<AllUnitedTeamMatch> matches;
    /**
     * Index into team.pools. It defaults to 0 when the argument is absent and must be a valid
     * index once the team loads.
     */
    private int poolSelected = 0;

    public DetailTeamResultsFragment() {
        super(R.layout.list_detail_team_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast runs only when the argument is present, leaving group null otherwise.
        if(requireArguments().getSerializable("group") != null) group = (AppendedGroup) requireArguments().getSerializable("group");

        if(group != null) {
            teamName = requireArguments().getString("teamName");
            poolSelected = requireArguments().getInt("poolSelected",0);
            ToolbarHelper
                    .init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.common_results));

            view.findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
            tvHeader = view.findViewById(R.id.tvHeader);

            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
                    // matches is assigned in onResume, and p is a position in the adapter built
                    // from that same list.
                    onMatchClicked(matches.get(p));
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(matches != null && matches.size() > 0) {
                        // firstVisibleItem can index matches directly because the adapter shows
                        // the matches in the same order.
                        if(matches.get(firstVisibleItem) != null) {
                            Date beginDate = matches.get(firstVisibleItem).beginDate;
                            tvHeader.setText(DateHelper.getDateNoTime(getContext(), beginDate));
                        }
                    }
                }
            });

            UtilAnalytics.logScreen(getContext(), "TEAM_RESULTS", "group_id", group._id);
        } else {
            // Without a group there is nothing to show, so the screen is closed. onResume checks
            // group again for this case.
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a group onViewCreated has already asked to navigate up, so there is nothing to
        // load.
        if(group == null) return;
        AllUnitedTeam team = DataController.getInstance().getAllUnitedTeam(this.group._id);

        if(team != null) {
            // The sort below reorders this list in place, so the team's own matchesPlayed list is
            // reordered as well.
            matches = team.pools.get(poolSelected).matchesPlayed;

            Comparator comp = new Comparator<AllUnitedTeamMatch>() {
                public int compare(AllUnitedTeamMatch c1, AllUnitedTeamMatch c2) {
                    // For Descending order
                    return c2.beginDate.compareTo(c1.beginDate);
                }
            };
            Collections.sort(matches, comp);
            listView.setAdapter(new AdapterTeamMatch(getContext(), matches, false, teamName));
        }
    }

    private void onMatchClicked(AllUnitedTeamMatch match) {
        // The match is handed over through DataController, while the bundle carries only flags and
        // the group.
        DataController.getInstance().setTmpMatch(match);
        DialogTeamMatch fragment = new DialogTeamMatch();

        Bundle bundle = new Bundle();
        bundle.putBoolean("showActivityType", false);
        // false marks a played match; the schedule screen passes true here.
        bundle.putBoolean("isUpcoming", false);
        bundle.putSerializable("group", group);

        fragment.setArguments(bundle);
        fragment.show(getChildFragmentManager(), "DialogMatch");
    }

}
