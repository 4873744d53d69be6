/*
 * Callback that returns observable group data for an event.
 */
package nl.alvinor.socie.module.events.interfaces;

import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;

public interface OnReceiveGroup {

    MutableLiveData<Group> retrieveGroup(final Event event);

}
