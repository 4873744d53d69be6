/*
 * Searches a group's memberships and shows them through ManageGroupMemberShipAdapter. With an
 * empty search bar the adapter shows the whole group from the group response. With text it shows
 * results from GroupMembershipsSearchViewModel, and each list shown is also passed to the base
 * class's updateContent for lists. startSearch clears the adapter before a new search runs.
 */
package nl.alvinor.socie.module.groups.manage_group;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.groups.manage_group.adapters.ManageGroupMemberShipAdapter;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupMembershipsRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupMembershipsSearchViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

public class GroupMembersSearchFragment extends AbstractGroupMembersSearchFragment {

    private ManageGroupMemberShipAdapter groupMemberShipAdapter;
    private GroupMembershipsSearchViewModel groupMembershipsSearchViewModel;

    @Override
    public void onStart() {
        super.onStart();
        groupMembershipsSearchViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(GroupMembershipsSearchViewModel.class, GroupMembershipsRepository.class);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.common_search);
        // Requires group from the "group" argument, since appendedGroup is read without a null
        // check.
        int color = GroupHelper.getColor(getContext(), group.appendedGroup);
        ToolbarHelper.init(toolbar, color);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);
        groupMemberShipAdapter = new ManageGroupMemberShipAdapter(this);
        recyclerView.setAdapter(groupMemberShipAdapter);
    }

    @Override
    public void startSearch(String searchText) {
        super.startSearch(searchText);
        // Clearing first keeps earlier results from staying on screen while the new query runs.
        groupMemberShipAdapter.setContent(new ArrayList<>());
    }

    @Override
    public void onSearch(String searchText) {
        if (group != null && group._id != null) {
            // Empty text asks for a forced reload of the group instead of a membership search.
            if (searchText.isEmpty()) {
                groupResponseViewModel.getGroup(group._id, true);
            } else {
                groupMembershipsSearchViewModel.searchGroupMembership(group._id, searchText)
                        .observe(this, this::onSearchResults);
            }
        }
    }

    public void onSearchResults(List<GroupMembershipResponse> groupMembershipResponses) {

        groupMemberShipAdapter.setContent(groupMembershipResponses);
        updateContent(groupMembershipResponses);
    }

    @Override
    public void updateContent(GroupResponse group) {
        if (this.group == null || group._id == null) {
            return;
        }

        // Example: with an empty bar the adapter gets the group, and its groupMemberships array
        // goes through the array overload. With text, a search for the current text is requested
        // again.
        if (isSearchBarEmpty()) {
            groupMemberShipAdapter.setContent(group);
            updateContent(group.groupMemberships);
        } else {
            groupMembershipsSearchViewModel.searchGroupMembership(group._id, getSearchText());
        }
    }

    @Override
    public int getMinimumSearchCharacters() {
        // Zero is returned as the minimum search length; onSearch handles empty text itself.
        return 0;
    }
}
