/*
 * Callback that receives one attendance; SaveAttendantsAdapter forwards attendant clicks through
 * it when a listener is set.
 */
package nl.alvinor.socie.module.allunited.activities.listeners;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;

public interface AttendantClickListener {

    void onClick(AllUnitedActivityAttendance attendance);

}
