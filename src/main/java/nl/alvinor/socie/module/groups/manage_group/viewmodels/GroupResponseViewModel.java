/*
 * Caches one live data per group id and runs admin and membership actions that end in a reload of
 * that group. Each action sends its request through the repository. switchMap then turns the
 * no-content result into the cached group live data via updateGroup, which also marks the group in
 * DataController for updating. Callers therefore observe group data rather than the raw action
 * result.
 */
package nl.alvinor.socie.module.groups.manage_group.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.HashMap;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.reponse.NoContentResponse;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class GroupResponseViewModel extends AbstractBaseViewModel<GroupResponseRepository> {

    /**
     * Keys are group ids, and entries are never removed, so a group keeps one live data for the
     * life of this view model.
     */
    private HashMap<String, MutableLiveData<GroupResponse>> groups = new HashMap<>();

    public GroupResponseViewModel(GroupResponseRepository repository) {
        super(repository);
    }

    private void loadGroup(MutableLiveData<GroupResponse> liveData, String groupId) {
        getRepository().getGroup(liveData, groupId);
    }

    /**
     * The first request for an id creates, caches and loads its live data. Later calls return the
     * same object and reload only when isRefresh is true; for example, calling getGroup("g1",
     * false) twice sends one request.
     */
    public MutableLiveData<GroupResponse> getGroup(String groupId, boolean isRefresh) {
        MutableLiveData<GroupResponse> cachedGroupLivedata = getCachedGroup(groupId);
        if (cachedGroupLivedata == null) {
            cachedGroupLivedata = new MutableLiveData<>();
            addGroup(cachedGroupLivedata, groupId);
            loadGroup(cachedGroupLivedata, groupId);
        } else if (isRefresh) {
            loadGroup(cachedGroupLivedata, groupId);
        }
        return cachedGroupLivedata;
    }

    public void addGroup(MutableLiveData<GroupResponse> liveData, String groupId) {
        groups.put(groupId, liveData);
    }

    public MutableLiveData<GroupResponse> getCachedGroup(String groupId) {
        return groups.get(groupId);
    }


    public LiveData<GroupResponse> addAdmin(String groupId, String bodyObject) {
        // The member id is wrapped in a post body here, while removeAdmin passes it as a plain
        // string.
        return Transformations.switchMap(getRepository().addAdmin(new MutableLiveData<>(), groupId, new GroupMembershipsPostInput(bodyObject)), this::updateGroup);
    }

    public LiveData<GroupResponse> removeAdmin(String groupId, String memberId) {
        return Transformations.switchMap(getRepository().removeAdmin(new MutableLiveData<>(), groupId, memberId), this::updateGroup);
    }

    public LiveData<GroupResponse> removeMembership(String groupId, String membershipId) {
        return Transformations.switchMap(getRepository().removeMembership(new MutableLiveData<>(), groupId, membershipId), this::updateGroup);
    }

    public LiveData<GroupResponse> updateGroup(NoContentResponse noContentResponse) {
        // The response string is taken as the group id to refresh, and a null response falls back
        // to the empty string.
        return updateGroup(noContentResponse != null ? noContentResponse.getResponseString() : "");
    }

    public LiveData<GroupResponse> updateGroup(String groupId) {
        DataController.getInstance().setObjectIdToUpdate(groupId);
        return getGroup(groupId, true);
    }
}
