/*
 * Overview widget carrying events; its title field hides the base class's title.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.events.Event;

public class MyEventsWidgetResponse extends OverviewWidgetResponse {
    public Event[] events;
    public String title;
}
