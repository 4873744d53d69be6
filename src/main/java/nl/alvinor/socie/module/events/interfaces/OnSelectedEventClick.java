/*
 * Click callback that receives a selected event.
 */
package nl.alvinor.socie.module.events.interfaces;

import nl.alvinor.socie.module.events.models.SelectedEvent;

public interface OnSelectedEventClick {

    void click(final SelectedEvent selectedEvent);
}
