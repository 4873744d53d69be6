/*
 * Keeps a member's push, reminder and visibility preferences as three flags with plain getters and
 * setters.
 */
package nl.alvinor.socie.model.nested;

public class MembershipPreferences {

    /**
     * Push starts enabled and the reminder starts not disabled, so a fresh object has both
     * notifications on.
     */
    private boolean isPushEnabled = true;
    private boolean isEventsRegisterReminderDisabled = false;

    /**
     * Boxed so it can remain null when never set; the setter takes a primitive and so cannot put
     * it back to null.
     */
    private Boolean isMembershipVisible;

    public boolean isPushEnabled() {
        return isPushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        isPushEnabled = pushEnabled;
    }

    public boolean isEventsRegisterReminderDisabled() {
        return isEventsRegisterReminderDisabled;
    }

    public void setEventsRegisterReminderDisabled(boolean eventsRegisterReminderDisabled) {
        isEventsRegisterReminderDisabled = eventsRegisterReminderDisabled;
    }

    /**
     * Unboxing this result while it is unset throws a NullPointerException.
     */
    public Boolean isMembershipVisible() {
        return isMembershipVisible;
    }

    public void setMembershipVisible(boolean membershipVisible) {
        isMembershipVisible = membershipVisible;
    }
}
