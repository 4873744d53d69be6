/*
 * Checks the member's notifications and notification settings through the app's screens, reading
 * the backend store for the result. openNotifications is the shared entry: it reaches the list
 * through the menu tab and waits for the seeded reminder to show. After that each test taps,
 * long-presses or flips a switch, then waits for both the screen and the stored data to change.
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.notifications.NotificationSettingModuleView;
import nl.alvinor.socie.module.account.notifications.NotificationSettingsFragment;
import nl.alvinor.socie.module.events.EventFragment;
import nl.alvinor.socie.module.notifications.MyNotificationsFragment;
import nl.alvinor.socie.module.notifications.NotificationFragment;

public class NotificationsTest extends ScreenTest {

    /**
     * Seeded notification whose row and detail read Club night; the tests remove it.
     */
    private static final String REMINDER = "5c2de0000000000000000002";
    /**
     * Another seeded notification, which must survive the reminder's removal.
     */
    private static final String COMMENTED = "5c2de0000000000000000001";

    static MyNotificationsFragment openNotifications(MainActivity main) {
        openMenu(main);
        tap(main.getSelectedFragment().getView(), "Notifications");
        MyNotificationsFragment list = shown(main, MyNotificationsFragment.class);
        // Waiting for the row keeps callers from tapping before the list has loaded.
        waitForText(list.getView(), "Club night");
        return list;
    }

    @Test
    public void openNotificationGoToItsEventAndRemoveIt() {
        MainActivity main = signIn(MEMBER);
        tap(openNotifications(main).getView(), "Club night");
        NotificationFragment detail = shown(main, NotificationFragment.class);
        assertTrue(text(detail.requireView(), R.id.message_text_view).contains("Club night"));

        // The open button leads to the notification's event, and back returns to the same detail.
        detail.requireView().findViewById(R.id.open_button).performClick();
        shown(main, EventFragment.class);
        main.onBackPressed();

        detail = shown(main, NotificationFragment.class);
        Toolbar toolbar = detail.requireView().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was handled, so the remove item
        // must be in the toolbar's menu.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.remove_notification_menu_item, 0));
        shown(main, MyNotificationsFragment.class);
        assertNull(backend().getStore().get("notifications", REMINDER));
    }

    @Test
    public void longPressRemovesOnlyThatNotification() {
        MainActivity main = signIn(MEMBER);
        MyNotificationsFragment list = openNotifications(main);
        View row = waitForText(list.getView(), "Club night");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        tap(lastDialog(), "Remove");
        waitUntil("the row to go", () -> withText(list.requireView(), "Club night").isEmpty());
        assertNull(backend().getStore().get("notifications", REMINDER));
        assertNotNull(backend().getStore().get("notifications", COMMENTED));
        // The other row must still be listed after the removed one is gone.
        assertFalse(withText(list.requireView(), "Great win today").isEmpty());
    }

    @Test
    public void notificationSettingsFollowModuleAndTurnPushOff() {
        MainActivity main = signIn(MEMBER);
        AccountTest.openMyMembership(main).requireView().findViewById(R.id.notifications_settings_option_widget).performClick();
        NotificationSettingsFragment settings = shown(main, NotificationSettingsFragment.class);

        View news = waitForText(settings.getView(), "News");
        while (!(news instanceof NotificationSettingModuleView)) news = (View) news.getParent();
        CompoundButton newsSwitch = news.findViewById(R.id.enabled_switch);
        // The switch becoming enabled is taken as the module's follow state having loaded.
        waitUntil("the followed modules", newsSwitch::isEnabled);
        assertFalse(newsSwitch.isChecked());
        newsSwitch.performClick();
        waitUntil("following News", () -> newsSwitch.isEnabled() && newsSwitch.isChecked());
        // The new follower is looked up by the News module's id and must be of the CONTENT type,
        // the same type the settings screen asks for.
        ObjectNode follower = backend().getStore().first("followers", f -> "5c2d40000000000000000002".equals(f.path("module_id").asText()));
        assertNotNull(follower);
        assertEquals("CONTENT", follower.path("type").asText());

        CompoundButton push = settings.requireView().findViewById(R.id.global_notification_setting_view).findViewById(R.id.enabled_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // Asserted without a wait, so hiding the module list must happen within the click itself.
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.modules_container).getVisibility());
        // asBoolean(true) reads a missing preference as on, so only a stored false ends the wait.
        waitUntil("push to be off", () -> !backend().getStore().get("memberships", "5c2d30000000000000000002")
                .path("preferences").path("isPushEnabled").asBoolean(true));
    }

    @Test
    public void eventReminderSwitchLeavesPushOff() {
        ObjectNode preferences = (ObjectNode) backend().getStore().get("memberships", "5c2d30000000000000000002").get("preferences");
        // Push is turned off in the store before sign-in, so the app starts with it off.
        preferences.put("isPushEnabled", false);
        MainActivity main = signIn(MEMBER);
        AccountTest.openMyMembership(main).requireView().findViewById(R.id.notifications_settings_option_widget).performClick();
        NotificationSettingsFragment settings = shown(main, NotificationSettingsFragment.class);

        CompoundButton reminder = settings.requireView().findViewById(R.id.event_reminder_setting_view).findViewById(R.id.enabled_switch);
        reminder.performClick();
        waitUntil("the reminder to be off", () -> preferences.path("isEventsRegisterReminderDisabled").asBoolean());
        // Switching the reminder must leave the stored push preference off.
        assertFalse("push was turned on", preferences.path("isPushEnabled").asBoolean());
    }

    @Test
    public void notificationSettingsThatFailToLoadStopLoading() {
        MainActivity main = signIn(MEMBER);
        View membership = AccountTest.openMyMembership(main).requireView();
        // Mark is no longer a member of the club: the server refuses his settings
        backend().getStore().remove("memberships", "5c2d30000000000000000002");
        membership.findViewById(R.id.notifications_settings_option_widget).performClick();
        NotificationSettingsFragment settings = shown(main, NotificationSettingsFragment.class);
        // The wait passes once the failure handling has hidden the loader.
        waitUntil("the loader gone", () -> !settings.requireView().findViewById(R.id.loading_animation_view).isShown());
    }
}
