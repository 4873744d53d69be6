/*
 * Callback that receives an item id together with its attendance list, the same pair of values
 * that TrainerInfoListItem holds.
 */
package nl.alvinor.socie.module.allunited.activities.listeners;

import java.util.List;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;

public interface TrainerInfoClickListener {

    void onClick(int itemId, List<AllUnitedActivityAttendance> attendances);

}
