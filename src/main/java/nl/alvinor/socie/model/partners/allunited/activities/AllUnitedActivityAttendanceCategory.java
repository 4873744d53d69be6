/*
 * Lists the three answers an attendance can hold: present, absent or maybe.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public enum  AllUnitedActivityAttendanceCategory {
    PRESENT,
    ABSENT,
    MAYBE
}
