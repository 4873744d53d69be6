/*
 * Screen listing the teams of one club, built only from the "club" argument. onViewCreated reads
 * the club, titles the toolbar with the club's name and fills the adapter with its competitors.
 * When the club or its competitors are missing, it calls updateView(false) and skips the toolbar.
 */
package nl.alvinor.socie.module.allunited_competitions.teams;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsClubTeamsFragment extends SocieListFragment<CompetitionsClubTeamsAdapter> {

    public CompetitionsClubTeamsFragment() {
        super(new CompetitionsClubTeamsAdapter());
    }

    private CompetitionsClubResponse club;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swipe-to-refresh is turned off because the list comes only from the arguments.
        getListView().setSwipeRefreshLayoutEnabled(false);

        final CompetitionsClubResponse club = (CompetitionsClubResponse) requireArguments().getSerializable("club");
        // Kept in the field because initToolbar reads club.clubName and therefore must run after
        // this assignment.
        this.club = club;
        if(club == null || club.competitors == null) {
            getListView().updateView(false);
        } else {
            initToolbar();
            getListView().updateView(true);
            getListView().getRecyclerViewAdapter().setTeams(club.competitors);
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUB_TEAMS");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(club.clubName);
    }
}
