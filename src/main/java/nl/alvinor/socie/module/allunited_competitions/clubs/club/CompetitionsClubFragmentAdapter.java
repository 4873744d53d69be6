/*
 * ViewPager2 adapter for the club detail screen with exactly three pages. Each is a newly created
 * fragment that gets its own Bundle carrying the same club under "club". Item ids equal positions,
 * which lets FragmentStateAdapter match restored page fragments to pages.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.about.CompetitionsClubAboutFragment;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.matches.CompetitionsClubMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.scores.CompetitionsClubScoresFragment;

public class CompetitionsClubFragmentAdapter extends FragmentStateAdapter {

    private final CompetitionsClubResponse club;

    public CompetitionsClubFragmentAdapter(@NonNull Fragment fragment, CompetitionsClubResponse club) {
        super(fragment);
        this.club = club;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = new Bundle();
        // One Bundle is built per page, so each fragment owns its arguments.
        bundle.putSerializable("club", club);

        if (position == 0) {
            Fragment fragment = new CompetitionsClubAboutFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 1) {
            Fragment fragment = new CompetitionsClubMatchesFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 2) {
            Fragment fragment = new CompetitionsClubScoresFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else {
            // Positions beyond 2 get a blank fragment. Since the item count is 3, the pager only
            // asks for positions 0 to 2.
            return new Fragment();
        }
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter calls this to decide whether a saved fragment still belongs to the
        // data. With ids equal to positions, ids 0, 1 and 2 count as present.
        return itemId < getItemCount();
    }


    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids equal to the position, which matches the check in containsItem.
        return position;
    }
}
