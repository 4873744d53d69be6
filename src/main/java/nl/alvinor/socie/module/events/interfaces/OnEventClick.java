/*
 * Click callback that receives the clicked event.
 */
package nl.alvinor.socie.module.events.interfaces;

import nl.alvinor.socie.model.modules.events.Event;

public interface OnEventClick {

    void click(final Event event);
}
