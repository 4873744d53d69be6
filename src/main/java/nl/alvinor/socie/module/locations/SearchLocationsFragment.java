/*
 * Runs a location search inside one module and shows the hits in a list. The base search fragment
 * calls startSearch with the typed text. Input shorter than the minimum clears the list and shows
 * a prompt. Longer input shows loading and goes through onSearch to searchMemberships, which sends
 * the request with the module id read in onViewCreated. Each request captures a fresh
 * searchRequestId, and an answer is applied only while that id is still current, so answers to
 * superseded searches are dropped.
 */
package nl.alvinor.socie.module.locations;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.locations.Location;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchLocationsFragment extends AbstractSearchFragment {
    /**
     * Created once with the fragment and attached in initRecycleView; startSearch clears it
     * directly, while setLocations fills it through updateContent.
     */
    private final LocationsAdapter searchResultsAdapter = new LocationsAdapter();

    private Module module;
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    public SearchLocationsFragment() {
        super(R.layout.list_search_alt_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = requireArguments();
        // searchMemberships reads this module's id, so searches rely on this having run first.
        module = (Module) args.getSerializable("module");

        UtilAnalytics.logScreen(getContext(), "LOCATIONS_SEARCH");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        Util.hideKeyboard(requireView());
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayoutManager = new RecyclerScrollLayoutManager(getContext());
        RecyclerView.ItemDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(searchResultsAdapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void startSearch(String searchInput) {
        if(getContext() == null) {
            return;
        }
        // A minimum of 0 turns the length check off, so even empty input searches. With a minimum
        // of 3, "ab" clears the list and "abc" starts a request.
        if (searchInput.length() < getMinimumSearchCharacters()
                && getMinimumSearchCharacters() != 0) {
            searchResultsAdapter.setContent(new ArrayList<>());
            // Bumping the id makes any request still in flight stale, so its answer cannot refill
            // the list that was just cleared.
            searchRequestId++;

            setSearchResultsHeaderVisible(false);
            setLoading(false);
            setNoResultsView(getString(R.string.common_enter_search_input));
        } else {
            setNoResultsViewVisible(false);
            setLoading(true);
            onSearch(searchInput);
        }
    }

    @Override
    public void onSearch(String searchInput) {
        searchMemberships(searchInput);
    }

    private void searchMemberships(String searchInput) {
        if(getContext() == null) {
            return;
        }
        // Pre-increment, so the first search gets id 1; this captured copy is compared with the
        // field when the answer arrives.
        final int requestId = ++searchRequestId;
        VolleyFeedLoader.SocieVolleyFeedListener<List<Location>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<Location>>(getContext()) {
            @Override
            public void onResponse(List<Location> response) {
                // A null context means the fragment is detached, and a different id means a newer
                // search or a reset came after this one.
                if(SearchLocationsFragment.this.getContext() == null || requestId != searchRequestId) {
                    return;
                }
                setLocations(response);

                UtilAnalytics.logEvent(SearchLocationsFragment.this.getContext(), "LOCATION_SEARCH");
            }
        };

        new VolleyFeedLoader(listener, getContext()).getLocationsSearch(module.get_id(), searchInput);
    }

    private void setLocations(List<Location> locations) {
        List contentList = new ArrayList<>();

        for (Location location : locations) {
            // Each location becomes one list item, in the order the server returned them.
            contentList.add(new LocationItemObject(location, null));
        }

        updateContent(searchResultsAdapter, contentList);
    }
}
