/*
 * Shows the upcoming matches of a group's team in the order the team object holds them, with a
 * header showing the date of the topmost visible match. onViewCreated reads the group and team
 * name from the arguments and wires the list. onResume fetches the team from DataController by
 * group id and builds the adapter. The click and scroll listeners index the matches field, set in
 * onResume, by list position. Tapping a match stores it in DataController and opens the match
 * dialog as a child fragment.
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

public class DetailTeamScheduleFragment extends Fragment {

    private AppendedGroup group;
    private ListView listView;
    private TextView tvHeader;
    private String teamName;
    private List<AllUnitedTeamMatch> matches;

    public DetailTeamScheduleFragment() {
        super(R.layout.list_detail_team_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument yields null here, which sends the screen up below.
        this.group = (AppendedGroup) requireArguments().getSerializable("group");

        if(this.group != null) {
            this.teamName = requireArguments().getString("teamName");

            Toolbar toolbar = view.findViewById(R.id.toolbar);
            ToolbarHelper.init(toolbar, getString(R.string.teams_schedule));

            view.findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
            this.tvHeader = view.findViewById(R.id.tvHeader);

            this.listView = view.findViewById(R.id.listView);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
                    // p indexes the same list the adapter was built from in onResume.
                    onMatchClicked(matches.get(p));
                }
            });
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(matches != null && matches.size() > 0) {
                        // firstVisibleItem is a position in the adapter, and therefore an index
                        // into matches.
                        if(matches.get(firstVisibleItem) != null) {
                            Date beginDate = matches.get(firstVisibleItem).beginDate;
                            tvHeader.setText(DateHelper.getDateNoTime(getContext(), beginDate));
                        }
                    }
                }
            });

            UtilAnalytics.logScreen(getContext(), "TEAM_SCHEDULE", "group_id", group._id);
        } else {
            // Navigating up is only requested, and onViewCreated still returns normally with group
            // null.
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Does nothing when no group was given; the list stays empty when no team is cached.
        if(this.group == null) {
            return;
        }
        AllUnitedTeam team = DataController.getInstance().getAllUnitedTeam(this.group._id);

        if(team != null) {
            // Unlike the results screen, this list is not sorted; it is shown in the order the
            // team holds it.
            matches = team.matchesUpcoming;
            // Passes true for the third parameter, where the results screen passes false.
            this.listView.setAdapter(new AdapterTeamMatch(getContext(), matches, true, teamName));
        }
    }

    private void onMatchClicked(AllUnitedTeamMatch match) {
        DataController.getInstance().setTmpMatch(match);
        DialogTeamMatch fragment = new DialogTeamMatch();

        Bundle bundle = new Bundle();
        bundle.putBoolean("showActivityType", false);
        // true marks an upcoming match for the dialog; the results screen passes false.
        bundle.putBoolean("isUpcoming", true);
        bundle.putSerializable("group", group);

        fragment.setArguments(bundle);
        fragment.show(getChildFragmentManager(), "DialogMatch");
    }

}
