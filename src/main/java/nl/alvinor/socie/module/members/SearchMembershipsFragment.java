package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Searches memberships on the server and adds a search hint based on the module's sub-label
 * setting.
 */
public class SearchMembershipsFragment extends AbstractSearchFragment {

    /* Module */
    private nl.alvinor.socie.model.modules.Module module;
    /* Community */
    private Community community;
    /* Extra fields */
    private List<ExtraField> extraFields;
    // Searchresult fragment specific
    private final AdapterSearchMemberships searchResultsAdapter;
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    public SearchMembershipsFragment() {
        this.searchResultsAdapter = new AdapterSearchMemberships();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get module
        Bundle bundle = requireArguments();
        // The module comes from the "module" argument and may be null. Every later use of it
        // checks for null first.
        this.module = (nl.alvinor.socie.model.modules.Module) bundle.getSerializable("module");

        // Get community
        this.community = DataController.getInstance().getCommunity();
        // Get extra fields
        this.extraFields = DataController.getInstance().getExtraFields();
        // Analytics
        UtilAnalytics.logScreen(getContext(), "MEMBERS_SEARCH");
        // Setup search hint
        setupSearchHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen so it does not stay open over the next
        // screen.
        Util.hideKeyboard(requireView());
    }

    /**
     * Uses the default hint unless this is a SOCIE app and the module has preferences. In that
     * case, ADDRESS gives an address hint, and anything else uses the configured extra field's
     * name when it is not blank.
     */
    private void setupSearchHint() {

        // Set default search hint
        String searchHint = getString(R.string.members_search_hint);

        // Check if app is socie
        if (module != null
                && module.getPreferences() != null
                && community.getAppType().equals("SOCIE")) {

            // Get search hint based on subLabel parameter
            if (module.getPreferences().subLabel.equals("ADDRESS")) {

                // The string is called with equals on it, so a null appType or subLabel throws
                // here.
                searchHint = getString(R.string.members_search_hint_1, getString(R.string.members_address).toLowerCase());
            } else {

                // Get members sublabel extra field
                String extraFieldName = getMembersExtraField();

                // Check if extra field is not empty
                if (!extraFieldName.isBlank()) {
                    searchHint = getString(R.string.members_search_hint_1, extraFieldName);
                }
            }
        }

        // Set search hint
        getSearchBar().setHint(searchHint);
    }

    /**
     * Returns the name of the extra field whose id matches the sub-label field id, or "" when the
     * settings or the match are missing. Callers test for blank to keep the default hint.
     */
    private String getMembersExtraField() {

        // Empty string in case we cant find extra field let it just say ...
        String fieldName = "";

        // Check if member settings not null
        if (community.memberSettings != null &&
                community.memberSettings.preferences != null) {

            // Loop through list of extra fields
            for (ExtraField field : extraFields) {

                // Check if extra field is the right extra field
                if (field.get_id().equals(community.memberSettings.preferences.subLabelExtraField_id)) {

                    // Return string found
                    return field.getFieldName();
                }
            }
        }

        return fieldName;
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        // Create recyclerView layoutManager
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);
        // Set adapter
        recyclerView.setAdapter(searchResultsAdapter);
    }

    @Override
    public void startSearch(String searchInput) {

        // Stop if context is null
        if (getContext() == null)
            return;

        // Check if input length is valid
        if (searchInput.length() >= getMinimumSearchCharacters() || getMinimumSearchCharacters() == 0) {

            // Hide no results view
            setNoResultsViewVisible(false);
            // Set loading visible
            setLoading(true);
            // Start search
            onSearch(searchInput);

            // Search input is too short
        } else {

            // Clear content
            searchResultsAdapter.setContent(new ArrayList<>());
            searchRequestId++;

            // Set results header & noResultsView
            setSearchResultsHeaderVisible(false);
            setLoading(false);
            // Input that is too short clears the old results and shows a prompt instead of sending
            // a request.
            setNoResultsView(getString(R.string.common_enter_search_input));
        }
    }

    @Override
    public void onSearch(String searchInput) {
        searchMemberships(searchInput);
    }

    private void searchMemberships(String searchInput) {
        final int requestId = ++searchRequestId;

        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> responseListener = new VolleyFeedLoader.SocieVolleyFeedListener<>(getContext()) {
            @Override
            public void onResponse(List<MembersResponse> membersResponseList) {

                // The response may come back after the fragment is detached. Without a context,
                // updating views or logging would fail.
                if (SearchMembershipsFragment.this.getContext() == null || requestId != searchRequestId)
                    return;

                // Set members
                setMembers(membersResponseList);
                // Show results
                updateContent(membersResponseList);
                // Analytics
                UtilAnalytics.logEvent(SearchMembershipsFragment.this.getContext(), "MEMBER_LIST_SEARCH");
            }
        };

        // Send request
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(responseListener, getContext());
        volleyFeedLoader.getMembersSearch(searchInput);
    }

    /**
     * Grouping uses the module's groupBy preference, or null when there is no module or no
     * preferences.
     */
    private void setMembers(List<MembersResponse> membersResponseList) {

        // Get groupBy preference
        String groupBy = null;

        // Check for preferences filters
        if (module != null && module.getPreferences() != null) {
            groupBy = module.getPreferences().groupBy;
        }

        // Set members
        searchResultsAdapter.setMembers(membersResponseList, groupBy);
    }
}
