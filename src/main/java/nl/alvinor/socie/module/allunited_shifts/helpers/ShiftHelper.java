package nl.alvinor.socie.module.allunited_shifts.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;

public class ShiftHelper {

    /**
     * The amount of possible volunteers can be larger than the amount of known volunteers. Then there are possible open spots.
     * Fill these open spots with null-entries.
     */
    public static List<AllUnitedShiftVolunteer> getVisibleVolunteers(AllUnitedShift allUnitedShift) {
        List<AllUnitedShiftVolunteer> volunteers = allUnitedShift.getVolunteers();
        List<AllUnitedShiftVolunteer> result = new ArrayList<>(volunteers);
        // No nulls are added when the open spot count is zero or negative.
        for (int i = 0; i < getOpenSpots(allUnitedShift); i++) {
            result.add(null);
        }
        return result;
    }

    /**
     * The amount of possible volunteers can be larger than the amount of known volunteers. Then there are possible open spots.
     */
    public static int getOpenSpots(AllUnitedShift allUnitedShift) {
        List<AllUnitedShiftVolunteer> volunteers = allUnitedShift.getVolunteers();
        return allUnitedShift.getCountRequired() - volunteers.size();
    }

    /**
     * When a member object exists. Try to get the shiftVolunteer by looking at the external reference of the shift volunteer.
     * The external reference is linked to the membership.
     * If no volunteer is present, null is returned.
     */
    @Nullable
    public static AllUnitedShiftVolunteer getShiftVolunteerForMembership(@NonNull AllUnitedShift allUnitedShift, Membership membership) {
        if (membership != null) {
            Map<String, Object> extraFields = membership.getExtraFields();

            if (extraFields != null) {
                Object externalReference = extraFields.get("externalReference");

                if (externalReference != null) {
                    // Non-string references are compared by their string form.
                    String currentMemberExternalReference = String.valueOf(externalReference);
                    for (AllUnitedShiftVolunteer volunteer : allUnitedShift.getVolunteers()) {
                        // Skips null entries, which stand for open spots.
                        if (volunteer != null) {
                            if (currentMemberExternalReference.equalsIgnoreCase(volunteer.getExternalReference())) {
                                return volunteer;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
