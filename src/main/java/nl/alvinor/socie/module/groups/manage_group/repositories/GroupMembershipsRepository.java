/*
 * Starts membership-list requests on the membership API service and returns the caller's live
 * data, which is handed to the list callback so it can receive the response. Both methods enqueue
 * asynchronously, so the returned live data keeps its old value until the callback acts.
 */
package nl.alvinor.socie.module.groups.manage_group.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.MemberShipApiService;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;

public class GroupMembershipsRepository extends AbstractRetrofitRepository {

    public GroupMembershipsRepository(Context context) {
        super(context);
    }

    /**
     * The search is scoped by module type as well as group id, unlike getGroupMemberships.
     */
    public MutableLiveData<List<GroupMembershipResponse>> searchGroupMembership(MutableLiveData<List<GroupMembershipResponse>> liveData, String moduleType, String groupId) {
        getApiService(MemberShipApiService.class).searchGroupMembership(moduleType, groupId).enqueue(new SocieListCallBack<>(getContext(), liveData));
        return liveData;
    }

    public MutableLiveData<List<GroupMembershipResponse>> getGroupMemberships(MutableLiveData<List<GroupMembershipResponse>> liveData, String groupId) {
        getApiService(MemberShipApiService.class).getGroupMemberships(groupId).enqueue(new SocieListCallBack<>(getContext(), liveData));
        return liveData;
    }

}
