/*
 * Overview widget carrying events plus day and per-day limits, boxed so either can be null.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.events.Event;

public class EventsWidgetResponse extends OverviewWidgetResponse {

    public Event[] events;
    public Integer maxDays;
    public Integer maxCountPerDay;
}
