/*
 * Holds one membership-list live data and routes searches into it. Each search reuses the same
 * object, so its observers see later results.
 */
package nl.alvinor.socie.module.groups.manage_group.viewmodels;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupMembershipsRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class GroupMembershipsSearchViewModel extends AbstractBaseViewModel<GroupMembershipsRepository> {

    /**
     * Shared across calls, so a new search replaces the previous list rather than creating a fresh
     * live data.
     */
    private MutableLiveData<List<GroupMembershipResponse>> memberships = new MutableLiveData<>();

    public GroupMembershipsSearchViewModel(GroupMembershipsRepository repository) {
        super(repository);
    }

    public MutableLiveData<List<GroupMembershipResponse>> searchGroupMembership(String moduleType, String groupId) {
        return getRepository().searchGroupMembership(memberships, moduleType, groupId);
    }
}
