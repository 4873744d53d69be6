/*
 * Top-level competition list. When the view is created it sets the toolbar title, turns off
 * pull-to-refresh, requests all competitions once and logs a screen view. The listener shows
 * results or the empty state and passes the array to the adapter. A failure becomes an empty
 * response.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.SocieListFragment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsFragment extends SocieListFragment<CompetitionsAdapter> {

    public CompetitionsFragment() {
        super(new CompetitionsAdapter());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.allunited_competitions_competitions);

        // With swipe turned off, loadCompetitions runs only once each time the view is created.
        getListView().setSwipeRefreshLayoutEnabled(false);
        loadCompetitions();
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_COMPETITIONS");
    }

    private void loadCompetitions() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitionsResponseListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitions();
    }

    private class CompetitionsResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionResponse[]> {

        @Override
        public void onResponse(CompetitionResponse... competitionResponses) {
            // An empty array shows the empty state and also clears any earlier rows in the
            // adapter.
            getListView().updateView(competitionResponses.length > 0);
            getListView().getRecyclerViewAdapter().setCompetitions(competitionResponses);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Calling with no arguments passes an empty varargs array, so a failure shows the
            // empty state and clears the list.
            onResponse();
        }
    }
}
