/*
 * Lists one pool's matches, fetched for the pool id in its arguments when the view is created and
 * again on each swipe to refresh. A response listener shows the list when there are matches and
 * the empty state otherwise, and a failed request leads to the same empty state.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches;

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

public class PoolMatchesFragment extends Fragment {

    private String poolId;
    private SocieListView<PoolMatchesAdapter> socieListView;

    public PoolMatchesFragment() {
        // Fragment inflates this layout itself, so no onCreateView override is needed.
        super(R.layout.list_layout_socie);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        poolId = requireArguments().getString("poolId");

        SocieDividerDecoration decoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int position, int adapterHeaderCount) {
                // The divider is drawn only where the position equals the adapter's header count,
                // which is the first entry after any adapter headers.
                return position == adapterHeaderCount;
            }
        };

        socieListView = view.findViewById(R.id.socie_list_view);
        socieListView.setRecyclerViewAdapter(new PoolMatchesAdapter());
        socieListView.setOnSwipeRefreshListener(this::loadStandings);
        socieListView.getRecyclerView().addItemDecoration(decoration);

        // socieListView is assigned before this first load, because the listener writes to it when
        // the response arrives.
        loadStandings();
    }

    private void loadStandings() {
        new VolleyFeedLoader(new PoolMatchesResponseListener(), getContext()).getAllUnitedCompetitionPoolMatches(poolId);
    }

    private class PoolMatchesResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<PoolMatchesResponse> {

        @Override
        public void onResponse(PoolMatchesResponse matches) {
            if (matches != null && matches.matches != null && matches.matches.length > 0) {
                socieListView.updateView(true);
                socieListView.getRecyclerViewAdapter().setMatches(matches);
            } else {
                socieListView.updateView(false);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Any failure, whatever its status code, is handled as an empty response and shows the
            // empty state.
            onResponse(null);
        }
    }
}
