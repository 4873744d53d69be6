/*
 * Team members screen built on the base list fragment with a members adapter. onViewCreated reads
 * the serialized team, sets the toolbar title to its alias, adds a divider decoration and swipe
 * refresh, then fills the list. The screen view is logged to analytics whether or not a team was
 * passed. No request is made: loadMembers rebuilds the list from the staff and players already
 * inside the team object, so a refresh shows the same data.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class CompetitionsTeamMembersFragment extends SocieListFragment<CompetitionsTeamMembersAdapter> {

    private CompetitionsTeamResponse team;

    public CompetitionsTeamMembersFragment() {
        super(new CompetitionsTeamMembersAdapter());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            team = (CompetitionsTeamResponse) requireArguments().getSerializable("team");
        }

        if (team != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle(team.teamAlias);

            int dividerHeight = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);

            SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext(), dividerHeight) {

                @Override
                protected boolean isDrawableVisible(int index, int childCount) {
                    return index == childCount;
                }

                @Override
                protected boolean isSpacingVisible(int index, int childCount) {
                    return index > childCount;
                }
            };


            // The refresh listener is registered only once team is known to be non-null, which
            // loadMembers relies on when it reads team.staff and team.players.
            getListView().setOnSwipeRefreshListener(this::loadMembers);
            getListView().getRecyclerView().addItemDecoration(dividerDecoration);

            loadMembers();
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_TEAM_MEMBERS");
    }

    private void loadMembers() {
        getListView().updateView(true);
        getListView().getRecyclerViewAdapter().setMembers(getString(R.string.teams_staff), team.staff, getString(R.string.tennis_knltb_players), team.players);
    }
}
