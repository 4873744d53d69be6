/*
 * Shows the standings of one pool, whose id comes from the fragment arguments under the key
 * "poolId". onViewCreated wires the list view to a PoolStandAdapter, adds a divider decoration and
 * starts a load, and swipe-to-refresh repeats the same load. The listener then switches the list
 * between content and empty state and hands the ranking to the adapter.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.SocieListView;

public class PoolStandFragment extends Fragment {

    private String poolId;
    private SocieListView<PoolStandAdapter> socieListView;

    public PoolStandFragment() {
        super(R.layout.list_layout_socie);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        poolId = requireArguments().getString("poolId");

        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int itemCount, int position) {
                // Dividers are drawn only at the position equal to itemCount.
                return itemCount == position;
            }
        };

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(new PoolStandAdapter());
        socieListView.setOnSwipeRefreshListener(this::loadStandings);
        socieListView.getRecyclerView().addItemDecoration(itemDecoration);

        loadStandings();
    }

    private void loadStandings() {
        new VolleyFeedLoader(new CompetitionStandTeamResponseListener(), getContext()).getAllUnitedCompetitionPoolRanking(poolId);
    }

    private class CompetitionStandTeamResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<PoolRankingResponse> {
        @Override
        public void onResponse(PoolRankingResponse standResponse) {

            if(standResponse != null && standResponse.ranking != null) {

                // An empty ranking array shows the empty state, yet setTeams still runs and leaves
                // only the head row in the adapter.
                socieListView.updateView(standResponse.ranking.length > 0);

                PoolStandAdapter adapter = socieListView.getRecyclerViewAdapter();
                adapter.setTeams(standResponse.ranking);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int networkResponseCode, ErrorMessage message) {
            // Failures reuse the null path: the empty state shows and the adapter keeps its
            // previous items.
            onResponse(null);
        }
    }

}
