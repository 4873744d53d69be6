/*
 * Screen listing all competition clubs. Once the view exists, it sets up the toolbar with a search
 * action, turns off pull-to-refresh, sends one request for every club and logs the screen. The
 * listener's answer decides between the list and the empty state, then fills the adapter. A failed
 * request takes the same path as an empty answer.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsClubsFragment extends SocieListFragment<CompetitionsClubsAdapter> {

    public CompetitionsClubsFragment() {
        super(new CompetitionsClubsAdapter());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        // With swipe refresh off, loadClubs runs only once for each view creation.
        getListView().setSwipeRefreshLayoutEnabled(false);

        loadClubs();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUBS");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.allunited_competitions_clubs);
        toolbar.inflateMenu(R.menu.competitions_clubs_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the search item is handled here. Returning false for the others leaves them
                // to any other handler.
                if (item.getItemId() == R.id.search_menu_item) {
                    NavigationHelper.navigate(getContext(), R.id.competitions_clubs_search_fragment);

                    return true;
                }
                return false;
            }
        });

        ToolbarHelper.init(toolbar);
    }

    private void loadClubs() {
        new VolleyFeedLoader(new ClubsLoadedListener(), getContext()).getAllUnitedCompetitionClubs();
    }

    private class ClubsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse[]> {

        @Override
        public void onResponse(CompetitionsClubResponse... clubs) {
            // Passes whether there is anything to show. For example, an empty array, or the
            // no-argument call made on failure, gives length 0 and so false.
            getListView().updateView(clubs.length > 0);

            getListView().getRecyclerViewAdapter().setClubs(clubs);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // A failed request is shown as an empty list
            onResponse();
        }
    }
}
