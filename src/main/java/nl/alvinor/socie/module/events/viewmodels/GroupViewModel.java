/*
 * Keeps one cached LiveData per group id in this view model, filled by the repository. getGroup
 * creates, stores and loads an entry on a cache miss; reloadGroup refreshes only entries already
 * cached; clearCachedGroups drops them all. getGroupByEvent resolves an event's registration
 * group. It returns a fresh empty LiveData when the map is missing, when the event has no
 * registration group id, or when the auth handler lacks the "user" role.
 */
package nl.alvinor.socie.module.events.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.module.events.repositories.GroupRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class GroupViewModel extends AbstractBaseViewModel<GroupRepository> {
    /**
     * Map from group id to the LiveData handed out for it. The map sits inside a LiveData, so each
     * addGroup or clear notifies observers of the whole cache.
     */
    MutableLiveData<HashMap<String, MutableLiveData<Group>>> groups = new MutableLiveData<>(new HashMap<>());

    public GroupViewModel(@NonNull GroupRepository repository) {
        super(repository);
    }

    private void loadGroup(MutableLiveData<Group> group, String groupId) {
        getRepository().getGroup(group, groupId);
    }

    public void reloadGroup(Group group) {
        if (group != null) {
            if (group.get_id() != null) {

                // An uncached id is ignored, so this never creates an entry.
                MutableLiveData<Group> groupLive = getCachedGroup(group.get_id());
                if (groupLive != null) {
                    loadGroup(groupLive, group.get_id());
                }
            }
        }
    }

    public MutableLiveData<Group> getGroupByEvent(Event event) {

        if (groups.getValue() == null) {
            return new MutableLiveData<>(null);
        }
        if (event != null && event.getRegistration() != null && event.getRegistration().getGroup_id() != null) {
            SocieAuthHandler authHandler = SocieAuthHandler.getInstance();
            // Callers without the "user" role get an empty holder and no load is started.
            if (!authHandler.hasRole("user")) {
                return new MutableLiveData<>(null);
            }
            return getGroup(event.getRegistration().getGroup_id());
        }

        return new MutableLiveData<>(null);
    }

    public MutableLiveData<Group> getGroup(String groupId) {
        MutableLiveData<Group> group = getCachedGroup(groupId);
        // On a miss the holder is stored before loading starts, so a second call with the same id
        // returns this same object instead of starting another load.
        if (group == null) {
            group = new MutableLiveData<>();
            addGroup(groupId, group);
            loadGroup(group, groupId);
        }
        return group;
    }

    public void addGroup(String groupId, MutableLiveData<Group> group) {
        if (group != null) {
            HashMap<String, MutableLiveData<Group>> value = groups.getValue();
            // Putting an existing id replaces its holder, so later getGroup calls return the new
            // one.
            value.put(groupId, group);
            groups.setValue(value);
        }
    }

    public void clearCachedGroups() {
        groups.setValue(new HashMap<>());
    }

    private MutableLiveData<Group> getCachedGroup(String groupId) {
        return groups.getValue().get(groupId);
    }

}
