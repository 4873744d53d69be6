/*
 * Tests the switch that turns notifications for a group's posts on and off, checking both the stub
 * store and the switch. follows reports whether a CONTENT follower record links MARK to
 * BOARD_MOMENTS_MODULE. The first test waits after each click for the store to change and for the
 * switch to be enabled again with the new checked state. The second test removes the membership
 * before opening the settings and expects the loader to be hidden.
 */
package nl.alvinor.socie.groups;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.manage_group.GroupNotificationSettingsFragment;

/** Notifications of a group's new posts, on and off. */
public class GroupNotificationSettingsTest extends GroupsAppTest {

    /**
     * True when any follower record matches all three fields.
     */
    private static boolean follows() {
        return store().first("followers", f -> MARK.equals(f.path("membership_id").asText())
                && BOARD_MOMENTS_MODULE.equals(f.path("module_id").asText()) && "CONTENT".equals(f.path("type").asText())) != null;
    }

    @Test
    public void aMemberTurnsTheGroupsNotificationsOnAndOff() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Board");
        clickMenu(timeline, R.id.more_menu_item);
        clickText(dialog(), str(R.string.common_notifications_settings));
        View settings = screen(main, GroupNotificationSettingsFragment.class).requireView();
        CompoundButton toggle = settings.findViewById(R.id.enabled_switch);
        // The switch is disabled until the setting has loaded, so the test clicks only once it is
        // enabled.
        waitUntil("the setting", toggle::isEnabled);

        toggle.performClick();
        waitUntil("following", GroupNotificationSettingsTest::follows);
        // Being enabled again marks the request as finished, and checked is the new state.
        waitUntil("the switch on", () -> toggle.isEnabled() && toggle.isChecked());
        toggle.performClick();
        waitUntil("not following", () -> !follows());
        waitUntil("the switch off", () -> toggle.isEnabled() && !toggle.isChecked());
    }

    @Test
    public void aFailedLoadStopsTheLoader() {
        MainActivity main = signIn(MEMBER);
        View timeline = openTimeline(main, "Board");
        clickMenu(timeline, R.id.more_menu_item);
        // Mark is no longer a member of the club: the server refuses his settings
        store().remove("memberships", MARK);
        clickText(dialog(), str(R.string.common_notifications_settings));
        View settings = screen(main, GroupNotificationSettingsFragment.class).requireView();
        waitUntil("the loader gone", () -> !shown(settings, R.id.loading_animation_view_group));
    }
}
