/*
 * Describes one member's attendance at an activity: the membership, the answer category, comments
 * and optional trainer info, plus a separate trainer-side category and comments. The getters turn
 * null comments into empty strings. Two counters add up how many info items exist, one for trainer
 * info and one for lesson info.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class AllUnitedActivityAttendance implements Serializable {
    public AppendedMembership appendedMembership;
    public String externalReference;
    public String functionId;
    public String comment;
    public String recurringComment;
    public String attendanceId;
    public AllUnitedActivityAttendanceCategory category;
    public AllUnitedTrainerInfo trainerInfo;

    public AllUnitedActivityAttendanceCategory trainerCategory;
    public String trainerComment;
    public String trainerRecurringComment;

    /**
     * Only null triggers the fallback, so an empty attendanceId string is returned as it is.
     */
    public String getAttendanceId() {
        // falls back to the appended membership id, or the hash code when that is absent too
        return attendanceId != null ? attendanceId : (appendedMembership != null ? appendedMembership._id : String.valueOf(hashCode()));
    }

    public String getComment() {
        return comment != null ? comment : "";
    }

    public String getRecurringComment() {
        return recurringComment != null ? recurringComment : "";
    }

    public String getTrainerComment() {
        return trainerComment != null ? trainerComment : "";
    }

    public String getTrainerRecurringComment() {
        return trainerRecurringComment != null ? trainerRecurringComment : "";
    }

    /**
     * Counts up to four items: a non-empty comment, a non-empty trainer comment and, only when
     * trainerInfo is set, an expiring-membership text and a birthday text. Example: a comment and
     * a birthday text with no trainer comment give 1 + 1 = 2.
     */
    public int getTrainerInfoCount() {
        int count = 0;
        if (!getComment().isEmpty()) {
            count++;
        }
        if (!getTrainerComment().isEmpty()) {
            count++;
        }

        if (trainerInfo != null) {

            if (trainerInfo.isExpiring()) {
                count++;
            }
            if (trainerInfo.isBirthday()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Like getTrainerInfoCount, a null trainerInfo adds nothing. Example: a
     * recurring trainer comment, blocked imagery and 3 extra fields give 1 + 1 + 3 = 5.
     */
    public int getLessonInfoCount() {
        int count = 0;
        if (!getTrainerRecurringComment().isEmpty()) {
            count++;
        }

        if (trainerInfo != null && trainerInfo.isBlockImagery()) {
            count++;
        }

        // Extra fields add the size of their map, so a null or empty map adds 0.
        return count + (trainerInfo != null ? trainerInfo.getExtraFieldsSize() : 0);
    }
}
