/*
 * Holds one list of repeated events for an event. The list is loaded from the repository on first
 * request or when forced, and reused after that.
 */
package nl.alvinor.socie.module.events.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.repositories.EventRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class RepeatedEventViewModel extends AbstractBaseViewModel<EventRepository> {
    private MutableLiveData<List<Event>> eventsLive = new MutableLiveData<>();

    public RepeatedEventViewModel(@NonNull EventRepository repository) {
        super(repository);
    }

    private void loadEvents(String moduleId, Event event) {
        getRepository().getRepeatedEvents(eventsLive, moduleId, event);
    }

    public LiveData<List<Event>> getRepeatedEvents(String moduleId, Event event, boolean force) {
        // Once a list is loaded, it is returned for any moduleId and event unless force is true.
        // Asking for another event without force gives back the earlier result.
        if (eventsLive.getValue() == null || force) {
            loadEvents(moduleId, event);
        }

        return eventsLive;
    }
}
