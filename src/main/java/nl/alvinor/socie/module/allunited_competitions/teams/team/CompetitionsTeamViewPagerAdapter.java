/*
 * Supplies the team screen's four pages in tab order: about, matches, scores and standings. Every
 * page is a new fragment whose arguments carry the same team under the key "team".
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.team.standings.CompetitionsTeamStandingsFragment;

public final class CompetitionsTeamViewPagerAdapter extends FragmentStateAdapter {

    private final CompetitionsTeamResponse team;

    public CompetitionsTeamViewPagerAdapter(Fragment fragment, CompetitionsTeamResponse team) {
        super(fragment);
        this.team = team;
    }

    /**
     * Item ids equal positions. containsItem therefore treats any id below 4 as a live page; for
     * example, id 3 is kept and id 4 is not.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean containsItem(long itemId) {
        return itemId < getItemCount();
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        Bundle bundle = new Bundle();
        // A new Bundle is built for each page, so pages never share one arguments object.
        bundle.putSerializable("team", team);

        if (position == 0) {
            CompetitionsTeamAboutFragment fragment = new CompetitionsTeamAboutFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 1) {
            CompetitionsTeamMatchesFragment fragment = new CompetitionsTeamMatchesFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 2) {
            CompetitionsTeamScoresFragment fragment = new CompetitionsTeamScoresFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 3) {
            CompetitionsTeamStandingsFragment fragment = new CompetitionsTeamStandingsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        // ViewPager2 only asks for positions below getItemCount, which is 4, so this empty
        // fragment is a fallback outside the range 0–3.
        return new Fragment();
    }
}
