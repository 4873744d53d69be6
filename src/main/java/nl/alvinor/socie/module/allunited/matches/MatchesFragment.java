/*
 * Hosts two tabs of FragmentMatches for the module passed in the arguments: the first is built
 * with true under the schedule title, the second with false under the results title. The toolbar
 * filter action opens a DialogTeamMatchFilter with both tabs set as its listeners, so one filter
 * dialog serves schedule and results together.
 */
package nl.alvinor.socie.module.allunited.matches;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogTeamMatchFilter;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class MatchesFragment extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module is required here; requireArguments throws when the fragment has no arguments.
        module = (Module) requireArguments().getSerializable("module");

        // Fragments and titles are added in matching order, and the filter handler relies on that
        // order when it fetches pages 0 and 1 as schedule and results.
        Collection<Fragment> fragments = new ArrayList<>();
        fragments.add(FragmentMatches.newInstance(module.get_id(), true));
        fragments.add(FragmentMatches.newInstance(module.get_id(), false));

        Collection<String> titles = new ArrayList<>();
        titles.add(getString(R.string.teams_schedule));
        titles.add(getString(R.string.common_results));

        setTabPageFragments(fragments, titles);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "MATCHES", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.matches_menu);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.action_filter: {
                        // Both casts assume the pages set up in onViewCreated, both of which are
                        // FragmentMatches.
                        FragmentMatches fragmentMatches = (FragmentMatches) getFragment(0);
                        FragmentMatches fragmentResults = (FragmentMatches) getFragment(1);

                        DialogTeamMatchFilter dlgMatchFilter = new DialogTeamMatchFilter();
                        dlgMatchFilter.setListeners(fragmentMatches, fragmentResults);
                        dlgMatchFilter.show(getChildFragmentManager(), "DialogMatchFilter");

                        return true;
                    }
                }

                // Returning false for any other item leaves it unconsumed by this listener.
                return false;
            }
        });

        ToolbarHelper.init(toolbar);
        // The title is set only when a module was read from the arguments.
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }
}
