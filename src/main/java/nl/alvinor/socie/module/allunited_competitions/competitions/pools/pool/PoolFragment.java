/*
 * Shows one pool as a pager of three tabs, standings, schedule and results, under a toolbar titled
 * with the pool's name. When the view is created it builds the three child fragments and hands
 * each the arguments this fragment received, so each can read the pool id it needs. It then passes
 * them with their tab titles to the pager base class and logs a screen view.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches.PoolMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.scores.PoolScoresFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolStandFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class PoolFragment extends AbstractViewPagerFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // requireArguments throws if the fragment was started without arguments, so the caller
        // must supply a Bundle holding the pool name.
        toolbar.setTitle(requireArguments().getString("poolName"));

        PoolStandFragment poolStandFragment = new PoolStandFragment();
        // Every child gets the same argument Bundle, not a copy, so all three read the same pool
        // id.
        poolStandFragment.setArguments(getArguments());
        PoolMatchesFragment poolMatchesFragment = new PoolMatchesFragment();
        poolMatchesFragment.setArguments(getArguments());
        PoolScoresFragment poolScoresFragment = new PoolScoresFragment();
        poolScoresFragment.setArguments(getArguments());

        // Fragments and titles are added in the same order, so the first title goes with the
        // standings fragment, the second with the matches fragment and the third with the scores
        // fragment.
        Collection<Fragment> fragments = new ArrayList<>();
        fragments.add(poolStandFragment);
        fragments.add(poolMatchesFragment);
        fragments.add(poolScoresFragment);

        Collection<String> titles = new ArrayList<>();
        titles.add(getString(R.string.teams_standings));
        titles.add(getString(R.string.teams_schedule));
        titles.add(getString(R.string.common_results));

        setTabPageFragments(fragments, titles);
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_COMPETITION_POULE");
    }

}
