/*
 * List option item that carries the attendances behind one entry and derives from them the
 * memberships to show.
 */
package nl.alvinor.socie.module.allunited.activities.models;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.base.OptionListItem;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;

public class TrainerInfoListItem extends OptionListItem {

    private List<AllUnitedActivityAttendance> attendances;

    public TrainerInfoListItem(int id, String text, List<AllUnitedActivityAttendance> attendances) {
        super(id, text);
        this.attendances = attendances;
    }

    public List<AllUnitedActivityAttendance> getAttendances() {
        return attendances;
    }

    /**
     * Collects memberships in attendance order and skips attendances without an appended
     * membership; unlike hasAttendees, this needs a non-null attendances list.
     */
    public List<AppendedMembership> getMemberships() {
        List<AppendedMembership> memberships = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance : attendances) {
            if (attendance.appendedMembership != null) {
                memberships.add(attendance.appendedMembership);
            }
        }
        return memberships;
    }

    public boolean hasAttendees() {
        // False for both a null list and an empty list.
        return attendances != null && !attendances.isEmpty();
    }

}
