package nl.alvinor.socie.module.events.models;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;

/**
 * An event picked from a list of repetitions, with the module it belongs to and the group it is
 * shown for (null outside a group).
 */
public class SelectedEvent implements Serializable {

    private final String moduleId;
    private final Event event;
    private final Group group;

    public SelectedEvent(String moduleId, Event event, Group group) {
        this.moduleId = moduleId;
        this.event = event;
        this.group = group;
    }

    public String getModuleId() {
        return moduleId;
    }

    public Event getEvent() {
        return event;
    }

    public Group getGroup() {
        return group;
    }
}
