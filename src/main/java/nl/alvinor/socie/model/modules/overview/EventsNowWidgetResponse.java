/*
 * Overview widget carrying events along with a maximum count.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.events.Event;

public class EventsNowWidgetResponse extends OverviewWidgetResponse {

    public Event[] events;
    public int maxCount;
}
