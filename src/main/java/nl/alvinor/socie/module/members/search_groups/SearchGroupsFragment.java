/*
 * Runs a group search screen on top of AbstractSearchFragment and shows the results through
 * SearchGroupsAdapter. onViewCreated reads the module id and group type from the arguments and
 * logs the matching screen name. startSearch clears the results when a query is too short and
 * otherwise hands it to onSearch, which picks a circles, districts or groups request by group
 * type. A searchGeneration counter is shared with the response listener: every search or clear
 * bumps it, and a listener applies results only if the counter still equals the value it captured
 * when it was built.
 */
package nl.alvinor.socie.module.members.search_groups;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.GroupType;
import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchGroupsFragment extends AbstractSearchFragment {

    public static final String GROUP_TYPE_EXTRA_NAME  = "group_type";

    private final SearchGroupsAdapter searchGroupsAdapter = new SearchGroupsAdapter();

    private String                    moduleId;
    private String                    groupType;
    /**
     * Bumped before each request's listener is constructed and on every clear, so only the newest
     * listener sees a matching value.
     */
    private int                       searchGeneration;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, moduleId and groupType stay unset and the group type matches neither
        // CIRCLE nor DISTRICT.
        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            groupType = getArguments().getString(GROUP_TYPE_EXTRA_NAME);
        }

        // Case-insensitive match on the enum name, so "circle" and "CIRCLE" both count; any other
        // type is treated as plain groups.
        if (StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name())) {
            UtilAnalytics.logScreen(getContext(), "CIRCLES_SEARCH");
        } else if (StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name())) {
            UtilAnalytics.logScreen(getContext(), "DISTRICTS_SEARCH");
        } else {
            UtilAnalytics.logScreen(getContext(), "GROUPS_SEARCH");
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());

        SocieDividerDecoration verticalDecoration = new SocieDividerDecoration(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(verticalDecoration);
        recyclerView.setAdapter(searchGroupsAdapter);
    }

    @Override
    public void startSearch(String query) {
        // Without a context no string lookup or request can be made, so the query is dropped and
        // the loading state is left untouched.
        if (getContext() == null) {
            return;
        }

        // A minimum of 0 turns the check off. With a minimum of 3, "ab" clears the list and shows
        // the prompt, while with 0 even an empty query is searched.
        if (query.length() < getMinimumSearchCharacters() && getMinimumSearchCharacters() != 0) {
            searchGroupsAdapter.setContent(new ArrayList<>());
            // Bumping here makes a request that is still in flight from an earlier query drop its
            // answer, so it cannot refill the list that was just cleared.
            searchGeneration++;

            setSearchResultsHeaderVisible(false);
            setLoading(false);
            setNoResultsView(getString(R.string.common_enter_search_input));
            return;
        }

        setNoResultsViewVisible(false);
        setLoading(true);

        onSearch(query);
    }

    @Override
    public void onSearch(String query) {
        // Must come before the listener is built, because the listener's field initializer
        // captures the counter. For example, the counter goes from 4 to 5 and the listener keeps
        // 5; if another search moves it to 6, that listener's late response is ignored.
        searchGeneration++;
        if (StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name())) {
            new VolleyFeedLoader(new OnSearchGroupsListener(), getContext()).getCircles(moduleId, query);
        } else if (StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name())) {
            new VolleyFeedLoader(new OnSearchGroupsListener(), getContext()).getDistricts(moduleId, query);
        } else {
            new VolleyFeedLoader(new OnSearchGroupsListener(), getContext()).getGroups(moduleId, query);
        }
    }

    /**
     * Each search builds a new listener; an earlier request that answers late is ignored so it
     * cannot overwrite the list with its own results.
     */
    private class OnSearchGroupsListener extends VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]> {

        /**
         * Read once, when the outer fragment constructs this listener.
         */
        private final int generation = searchGeneration;

        @Override
        public void onResponse(MembersModuleGroupResponse... content) {
            if (generation != searchGeneration) {
                return;
            }
            // The adapter and the base fragment get the same result array.
            searchGroupsAdapter.setGroups(content);
            updateContent(Arrays.asList(content));

            if (StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name())) {
                UtilAnalytics.logEvent(getContext(), "CIRCLES_SEARCH");
            } else if (StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name())) {
                UtilAnalytics.logEvent(getContext(), "DISTRICTS_SEARCH");
            } else {
                UtilAnalytics.logEvent(getContext(), "GROUPS_SEARCH");
            }
        }

        @Override
        public void onRequestFailed(int responseCode, @Nullable ErrorMessage error) {
            super.onRequestFailed(responseCode, error);
            // A failure is turned into an empty response. It passes the same generation check,
            // clears the list and still logs the search event.
            onResponse();
        }

    }

}
