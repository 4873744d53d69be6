/*
 * Club search screen driven by its base class, which calls startSearch with the typed text. Input
 * shorter than the minimum clears the results and shows a prompt. Otherwise the screen enters
 * loading state and sends a request. Each request is tagged with the counter value current when it
 * was sent, so only the newest answer reaches the adapter and updateContent.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class CompetitionsClubsSearchFragment extends AbstractSearchFragment {
    private final CompetitionsClubsAdapter searchResultsAdapter = new CompetitionsClubsAdapter();
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUBS_SEARCH");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard whenever the screen pauses, so it does not stay open over the
        // next screen.
        Util.hideKeyboard(requireView());
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(searchResultsAdapter);
    }

    @Override
    public void startSearch(String searchInput) {
        // Without a context the fragment is detached, so nothing can be shown or requested.
        if (getContext() == null) {
            return;
        }

        // The check is skipped when the minimum is 0. For example, with a minimum of 3, "ab"
        // (length 2) clears the list, while "abc" starts a request.
        if (searchInput.length() < getMinimumSearchCharacters() && getMinimumSearchCharacters() != 0) {
            searchResultsAdapter.clearItems();
            // Raising the counter here also voids any request still in flight, so its late answer
            // cannot refill the list that was just cleared.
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
        searchClubs(searchInput);
    }

    private void searchClubs(String searchInput) {
        if (getContext() == null) {
            return;
        }

        // Incremented before the listener is created, so the new listener captures the new value.
        searchRequestId++;
        new VolleyFeedLoader(new ClubsLoadedListener(), getContext()).getAllUnitedCompetitionClubsSearch(searchInput);

        UtilAnalytics.logEvent(getContext(), "ALLUNITED_COMPETITION_CLUBS_SEARCH");
    }

    private class ClubsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse[]> {

        /**
         * The field initialiser runs when searchClubs creates the listener, freezing the counter
         * value for that one request.
         */
        private final int requestId = searchRequestId;

        @Override
        public void onResponse(CompetitionsClubResponse... clubs) {
            // Example: a search for "ab" is sent with id 1, then "abc" with id 2. If the answer
            // for "ab" arrives afterwards, 1 != 2 and it is dropped.
            if (getContext() == null || requestId != searchRequestId) {
                return;
            }

            searchResultsAdapter.setClubs(clubs);
            updateContent(Arrays.asList(clubs));
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // A failed request is shown as an empty result
            onResponse();
        }
    }
}
