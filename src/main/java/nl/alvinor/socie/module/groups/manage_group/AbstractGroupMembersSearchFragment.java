/*
 * Base for screens that search inside one group's members. onViewCreated fetches
 * GroupResponseViewModel and reads the group from the "group" argument. Every onStart asks the
 * view model for that group without forcing a refresh and feeds each emitted value to the
 * subclass's updateContent(GroupResponse). The array overload turns a memberships array into a
 * list for the base search class, and the status bar takes the group's colour while this screen is
 * the primary navigation fragment.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupResponseViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public abstract class AbstractGroupMembersSearchFragment extends AbstractSearchFragment {

    protected GroupResponse group;
    protected GroupResponseViewModel groupResponseViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before readBundle and before onStart, where loadGroup already needs it.
        groupResponseViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(GroupResponseViewModel.class, GroupResponseRepository.class);
        Bundle bundle = getArguments();
        readBundle(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadGroup();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // group is still null when no "group" argument was given, and tinting is then skipped.
        if (group != null) {
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, color);
        }
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);

        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            group = (GroupResponse) bundle.getSerializable("group");
        }
    }

    public void loadGroup() {
        if (group != null && group._id != null) {
            getGroup(group._id, false);
        }
    }

    public void getGroup(String groupId, boolean forceRefresh) {
        // Observed with this fragment as lifecycle owner; the method reference picks the
        // updateContent overload that matches the LiveData's value type.
        groupResponseViewModel.getGroup(groupId, forceRefresh).observe(this, this::updateContent);
    }

    public void updateContent(GroupMembershipResponse[] groupMemberships) {
        if (groupMemberships != null) {
            // List.of keeps the array order, gives an empty list for an empty array and throws
            // NullPointerException if any element is null.
            updateContent(List.of(groupMemberships));
        }
    }

    public abstract void updateContent(GroupResponse group);
}
