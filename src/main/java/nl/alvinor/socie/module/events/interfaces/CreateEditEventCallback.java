/*
 * Callback reporting that an event was created or updated.
 */
package nl.alvinor.socie.module.events.interfaces;

import org.joda.time.DateTime;

public interface CreateEditEventCallback {
    void didAddEvent(String eventId, DateTime beginDate);
    void didUpdateEvent(String eventId);
}
