/*
 * Sends group requests through GroupApiService: fetching one group, adding or removing an admin,
 * and removing a membership. Each method fills the caller's live data asynchronously and returns
 * that same object, so calls can be chained. The admin calls first look up the groups module,
 * whose id the API call needs. The no-content callbacks also receive the group id.
 */
package nl.alvinor.socie.module.groups.manage_group.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.GroupApiService;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.reponse.NoContentResponse;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;
import nl.alvinor.socie.repo.callbacks.SocieNoContentCallback;

public class GroupResponseRepository extends AbstractRetrofitRepository {

    public GroupResponseRepository(Context context) {
        super(context);
    }

    /**
     * Reuses the given live data, so every observer of a cached group sees the new response.
     */
    public MutableLiveData<GroupResponse> getGroup(MutableLiveData<GroupResponse> data, String groupId) {
        getApiService(GroupApiService.class).getGroupResponse(groupId).enqueue(new SocieLiveCallback<>(getContext(), data));
        return data;
    }

    public MutableLiveData<NoContentResponse> addAdmin(MutableLiveData<NoContentResponse> data, String groupId, GroupMembershipsPostInput bodyObject) {
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        // Without a groups module no request is sent, and the live data is set to null at once.
        // Since setValue must run on the main thread, callers must invoke this from the main
        // thread.
        if (module == null) {
            data.setValue(null);
            return data;
        }

        getApiService(GroupApiService.class).addAdmin(module.get_id(), groupId, bodyObject).enqueue(
                new SocieNoContentCallback<>(getContext(), data, groupId));
        return data;
    }

    public MutableLiveData<NoContentResponse> removeAdmin(MutableLiveData<NoContentResponse> data, String groupId, String memberId) {
        Module module = DataController.getInstance().getModuleByType("GROUPS");
        // Same guard as in addAdmin.
        if (module == null) {
            data.setValue(null);
            return data;
        }
        getApiService(GroupApiService.class).removeAdmin(module.get_id(), groupId, memberId).enqueue(
                new SocieNoContentCallback<>(getContext(), data, groupId));
        return data;
    }


    /**
     * Unlike the admin calls, this endpoint takes no module id, so it needs no module lookup and
     * has no null path.
     */
    public MutableLiveData<NoContentResponse> removeMembership(MutableLiveData<NoContentResponse> data, String groupId, String membershipId) {
        getApiService(GroupApiService.class).removeMembership(groupId, membershipId).enqueue(new SocieNoContentCallback<>(getContext(), data, groupId));
        return data;
    }
}
