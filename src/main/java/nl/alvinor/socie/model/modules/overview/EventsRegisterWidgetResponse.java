/*
 * Overview widget carrying events as an ArrayList rather than an array.
 */
package nl.alvinor.socie.model.modules.overview;

import java.util.ArrayList;

import nl.alvinor.socie.model.modules.events.Event;

public class EventsRegisterWidgetResponse extends OverviewWidgetResponse {

    public ArrayList<Event> events;
}
