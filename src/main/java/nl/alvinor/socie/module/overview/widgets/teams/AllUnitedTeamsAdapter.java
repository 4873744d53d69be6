/*
 * Feeds the widget's ViewPager2 with one AllUnitedTeamFragment per team. setTeams copies the array
 * and asks for a full refresh. The ids come from each team's hashCode, which lets
 * FragmentStateAdapter decide whether a kept fragment still belongs to a current team.
 */
package nl.alvinor.socie.module.overview.widgets.teams;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;

/**
 * Adapter that adapts AllUnitedTeams to AllUnitedTeamFragments.
 *
 */
public class AllUnitedTeamsAdapter extends FragmentStateAdapter {
    /**
     * Store the teams of this widget.
     */
    private AllUnitedTeam[] teams = new AllUnitedTeam[0];


    public AllUnitedTeamsAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setTeams(AllUnitedTeam... teams) {
        // Cloning keeps later writes to the caller's array from changing the pages behind the
        // adapter's back.
        this.teams = teams.clone();
        
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return AllUnitedTeamFragment.newInstance(teams[position]);
    }

    @Override
    public int getItemCount() {
        return teams.length;
    }

    @Override
    public long getItemId(int position) {
        // Must agree with containsItem, since FragmentStateAdapter uses these ids to keep or drop
        // fragments after notifyDataSetChanged.
        return teams[position].hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (AllUnitedTeam team : teams) {
            // The int hashCode widens to the same long that getItemId returned for that team.
            if (team.hashCode() == itemId) {
                return true;
            }
        }

        return false;
    }
}
