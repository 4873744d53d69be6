/*
 * Notified by EnterAttendanceView after a present or absent button changes an attendance.
 */
package nl.alvinor.socie.module.allunited.activities.listeners;

public interface OnAttendanceViewChange {

    void onChangesMade();

}
