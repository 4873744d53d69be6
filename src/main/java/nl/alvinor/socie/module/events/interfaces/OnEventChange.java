/*
 * Callback passing an event together with its group.
 */
package nl.alvinor.socie.module.events.interfaces;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;

public interface OnEventChange { void change(final Event event, final Group group); }
