/*
 * Holds the preview list of an event's repetitions. It loads the list on first request or on
 * reload, and lets one entry be marked as selected through EventHelper.
 */
package nl.alvinor.socie.module.events.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.module.events.models.SelectedEvent;
import nl.alvinor.socie.module.events.repositories.EventRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class RepeatedPreviewEventViewModel extends AbstractBaseViewModel<EventRepository> {
    private MutableLiveData<List<Event>> events = new MutableLiveData<>();

    public RepeatedPreviewEventViewModel(@NonNull EventRepository repository) {
        super(repository);
    }

    private void loadRepeatedEvents(String moduleId, Event event) {
        // A missing repeat or type "NO_REPEAT" gives an empty list with no repository call. That
        // list is non-null, so later calls without reload keep it.
        if (event.getRepeat() == null || event.getRepeat().getType().equals("NO_REPEAT")) {
            events.setValue(new ArrayList<>());
        } else {
            getRepository().getRepeatedEventsPreview(events, moduleId, event);
        }
    }

    public MutableLiveData<List<Event>> getRepeatedEvents(String moduleId, Event event, boolean reload) {
        if (reload || events.getValue() == null) {
            loadRepeatedEvents(moduleId, event);
        }

        return events;
    }

    public void setSelectedEvent(Event event) {
        // Selection is ignored until a list exists; otherwise the list is replaced by the one
        // EventHelper returns for the event id.
        if (events.getValue() != null) {
            events.setValue(EventHelper.setSelectedEvents(event.get_id(), events.getValue()));
        }
    }

    /**
     * Reloads the preview for the selected event's module and event, replacing the current list.
     */
    public void setSelectedEvent(SelectedEvent selectedEvent) {
        loadRepeatedEvents(selectedEvent.getModuleId(), selectedEvent.getEvent());
    }
}
