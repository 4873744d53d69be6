/*
 * Group discovery screen built on AbstractSearchFragment. It loads suggested groups once and keeps
 * them in suggestedGroups. An empty query shows them with join buttons; any other query runs a
 * server search whose results show without join buttons. Every result set passes through
 * updateContent, which picks the header, the empty-state text and whether the create-group button
 * appears. The create action, from the toolbar or the empty state, opens CreateGroupFragment as a
 * child dialog.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class DiscoverGroupsFragment extends AbstractSearchFragment {

    private final DiscoverGroupsAdapter adapter = new DiscoverGroupsAdapter();
    private final Collection<AppendedGroup> suggestedGroups = new ArrayList<>();
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Suggestions load once per view creation; searches never reload them.
        loadDiscoverGroups();

        UtilAnalytics.logScreen(getContext(), "GROUPS_DISCOVER");
    }

    @Override
    public boolean shouldShowKeyBoardOnNavigation() {
        // True only when the "focus_search" argument is present and set to true.
        return getArguments() != null && getArguments().containsKey("focus_search") && getArguments().getBoolean("focus_search");
    }

    @Override
    public int getMinimumSearchCharacters() {
        // Disable minimum
        return 0;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // The menu is inflated only while the create item is missing, so repeated toolbar setup
        // does not add it twice. Its visibility is decided at that moment from
        // shouldShowCreateGroupButton.
        if (toolbar.getMenu().findItem(R.id.create_group_menu_item) == null) {
            toolbar.inflateMenu(R.menu.discover_groups_menu);

            MenuItem createGroupMenuItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
            createGroupMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));

            createGroupMenuItem.setOnMenuItemClickListener((menuItem) -> {
                new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP");
                return true;
            });
            createGroupMenuItem.setVisible(shouldShowCreateGroupButton());
        }

        ToolbarHelper.init(toolbar, getString(R.string.groups_discover));
    }

    @Override
    public void initRecycleView(RecyclerView recycleView) {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());

        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);
        recycleView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        super.initNoResultsView(noResultsView);
        // Starts hidden; updateContent shows it for an empty list.
        noResultsView.setVisibility(View.GONE);
        noResultsView.setPrimaryButton(R.string.groups_create_group, (v) -> new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP"));
    }

    @Override
    public void onSearch(String query) {
        // Clearing the query also raises searchRequestId, so a search still in flight cannot
        // overwrite the suggestions when it answers.
        if (query.isEmpty()) {
            searchRequestId++;
            showSuggestedGroups();
        } else {
            searchGroups(query);
        }
    }

    private void searchGroups(String query) {
        // Raised before the listener is built, so the listener captures the new id. Example:
        // searching "a" sets the id to 1, then "ab" sets it to 2. A late answer for "a" carries 1
        // and is dropped.
        searchRequestId++;
        new VolleyFeedLoader(new OnGroupsSearchLoadedListener(), getContext()).getGroupsSearch(query);

        UtilAnalytics.logEvent(getContext(), "GROUPS_SEARCH");
    }

    private void loadDiscoverGroups() {
        new VolleyFeedLoader(new OnDiscoverGroupsLoadedListener(), getContext()).getDiscoverGroups();
    }

    private void showSuggestedGroups() {
        // Suggestion rows show the join button; search result rows never do.
        adapter.setGroups(suggestedGroups, true);
        updateContent((List) suggestedGroups);
    }

    @Override
    public void updateContent(List newContent) {
        super.updateContent(newContent);

        getSearchResultsContainer().getNoResultsView().setPrimaryButtonVisible(shouldShowCreateGroupButton());

        // The header reads suggested only while the bar is empty and suggestions exist, and shows
        // the results header otherwise. The empty-state title follows the create-group condition.
        setSearchResultsHeader(shouldShowSuggestions() ? R.string.common_suggested : R.string.tennis_search_result_results);
        setNoResultsView(shouldShowCreateGroupButton() ? R.string.groups_no_to_join_title : R.string.common_status_no_results);

        // Only a non-null empty list shows the empty state; null or a non-empty list hides it.
        setNoResultsViewVisible(newContent != null && newContent.isEmpty());
    }

    public boolean shouldShowCreateGroupButton() {
        Module groupModule = DataController.getInstance().getModuleByType("GROUPS");
        // All of these must hold: suggestions are showing, a GROUPS module exists, the user has
        // access to that module type, and its preferences allow adding groups. A null module or
        // null preferences yields false instead of failing, because each null check comes earlier
        // in the && chain.
        return shouldShowSuggestions() && groupModule != null && DataController.getInstance().hasAccessToModuleType("GROUPS") && groupModule.getPreferences() != null && groupModule.getPreferences().canAddGroups;
    }

    public boolean shouldShowSuggestions() {
        // With no suggestions loaded, for example after a failed load, this is false even when the
        // search bar is empty.
        return isSearchBarEmpty() && !suggestedGroups.isEmpty();
    }

    private class OnGroupsSearchLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {

        /**
         * The field initializer runs when searchGroups creates the listener, capturing the id
         * current at that moment.
         */
        private final int requestId = searchRequestId;

        @Override
        public void onResponse(AppendedGroup... groups) {
            if (requestId != searchRequestId) {
                return;
            }
            adapter.setGroups(Arrays.asList(groups), false);
            updateContent(Arrays.asList(groups));
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errors) {
            super.onRequestFailed(status, errors);

            // A failed search shows as an empty result through the no-argument varargs call, and
            // still passes the same staleness check.
            onResponse();
        }

    }

    private class OnDiscoverGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {

        @Override
        public void onResponse(AppendedGroup... groups) {
            // Clears before adding, so a repeated load replaces the list rather than appending to
            // it.
            suggestedGroups.clear();
            suggestedGroups.addAll(Arrays.asList(groups));

            showSuggestedGroups();
            // The screen leaves its loading state once the suggestions have arrived or failed.
            setLoading(false);
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage errors) {
            super.onRequestFailed(status, errors);

            // On failure the suggestion list ends up empty, so the empty state shows and
            // shouldShowSuggestions turns false.
            onResponse();
        }

    }

}
