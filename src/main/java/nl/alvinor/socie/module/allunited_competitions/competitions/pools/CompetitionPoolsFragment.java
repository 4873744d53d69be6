/*
 * Shows the pools of the competition whose id arrives in the competitionId argument. When the view
 * is created it sets up swipe refresh and dividers, reads the id and requests the pools; each
 * swipe repeats the request. On data the listener titles the toolbar with the competition name and
 * fills the adapter; otherwise it shows the empty state with a trophy icon. A failure is handled
 * as a null response.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools;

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
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class CompetitionPoolsFragment extends SocieListFragment<CompetitionPoolsAdapter> {

    /**
     * Stored as a field so the listener can set the title once data arrives.
     */
    private Toolbar toolbar;
    /**
     * Read once here and reused by every reload.
     */
    private String competitionId;

    public CompetitionPoolsFragment() {
        super(new CompetitionPoolsAdapter());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        getListView().setOnSwipeRefreshListener(this::loadCompetitionPools);
        getListView().getRecyclerView().addItemDecoration(new SocieDividerDecoration(getContext()));

        // requireArguments throws if the fragment has no arguments at all.
        Bundle args = requireArguments();
        competitionId = args.getString("competitionId");
        // competitionId must be assigned before this first load.
        loadCompetitionPools();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_COMPETITION_POULES");
    }

    private void loadCompetitionPools() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitionPoolsResponseListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitionPools(competitionId);
    }

    private class CompetitionPoolsResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionPoolResponse> {

        @Override
        public void onResponse(CompetitionPoolResponse competitionPoolResponse) {
            // A null response, null pools or an empty array all count as no results.
            if (competitionPoolResponse != null && competitionPoolResponse.pools != null && competitionPoolResponse.pools.length > 0) {
                getListView().updateView(true);
                // The title changes only on success, so on failure the toolbar keeps its previous
                // title.
                toolbar.setTitle(competitionPoolResponse.competitionName);
                getListView().getRecyclerViewAdapter().setCompetitionPools(competitionPoolResponse);
            } else {
                getListView().updateView(false);
                // The trophy icon is set after switching to the empty state.
                getListView().setNoResultIcon(R.string.fa_trophy);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A failure reuses the no-results path, ignoring the status code and message.
            onResponse(null);
        }
    }
}
