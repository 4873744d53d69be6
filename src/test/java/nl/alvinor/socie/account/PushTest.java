/*
 * Drives the push messaging service directly under Robolectric and checks what reaches the tray,
 * the tap and the backend. A data bundle handed to onMessageReceived must post one notification
 * whose text holds the event title in bold. Sending that notification's content intent must open
 * the splash screen and then the main screen on the event. The unknown-kind test reads the
 * notification back by its tag and id, and the token test polls the backend's store until a device
 * holding the token appears for the member. Each test gets a new service from service().
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import nl.alvinor.socie.SocieFirebaseMessagingService;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.events.EventFragment;

/**
 * A push message shows in the tray and a tap opens what it is about; a new Firebase token is registered
 * for the logged-in user. Android starts the service; its token can't be had here (no Play services), so the
 * test hands it one.
 */
public class PushTest extends ScreenTest {

    private static final String EXAMPLE_CLUB = "5c2d10000000000000000001";
    private static final String REMINDER = "5c2de0000000000000000002";

    /**
     * Building and calling create() runs the service's onCreate before any message or token
     * reaches it; each call makes a new instance, so the tests share no service state through it.
     */
    private static SocieFirebaseMessagingService service() {
        return Robolectric.buildService(SocieFirebaseMessagingService.class).create().get();
    }

    @Test
    public void pushShowsInTheTrayAndTapOpensIt() throws Exception {
        signIn(MEMBER);
        // The bundle stands for a data-only push: the keys name the club, the membership, the
        // notification and the message kind, and "contentTitle" carries the event title that must
        // show in the text.
        Bundle data = new Bundle();
        data.putString("community_id", EXAMPLE_CLUB);
        data.putString("community", "Example Club");
        data.putString("membership_id", "5c2d30000000000000000002");
        data.putString("notification_id", REMINDER);
        data.putString("messageKey", "EVENTS_REGISTRATION_REMINDER");
        data.putString("contentTitle", "Club night");
        // RemoteMessage is built straight from the bundle because nothing is delivered through
        // Firebase here.
        service().onMessageReceived(new RemoteMessage(data));

        Context app = ApplicationProvider.getApplicationContext();
        // Group summaries are filtered out so only the message itself counts; if the service also
        // posts a summary for the club, the size check of 1 would fail without this filter.
        List<Notification> tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0)
                .collect(Collectors.toList());
        assertEquals(1, tray.size());
        assertTrue(tray.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Club night"));
        // The text must be a Spanned, and exactly one StyleSpan must cover the title's first
        // character, the range [title, title + 1).
        Spanned text = (Spanned) tray.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        int title = text.toString().indexOf("Club night");
        assertEquals("bold event title", 1, text.getSpans(title, title + 1, StyleSpan.class).length);

        // Sending the PendingIntent stands for the user's tap; Robolectric records the activity
        // start on the application's shadow instead of running it.
        tray.get(0).contentIntent.send();
        Intent tapped = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(ActSplashscreen.class.getName(), tapped.getComponent().getClassName());
        assertEquals(REMINDER, tapped.getStringExtra("notification_id"));
        ActSplashscreen splash = launch(tapped);
        // The splash screen starts the main screen later, so the test waits until a start is
        // queued before launching that intent.
        waitUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = launch(nextStarted(splash));
        // The event screen showing the title shows that the notification id carried by the tap led
        // to the reminder's event.
        waitForText(shown(main, EventFragment.class).requireView(), "Club night");
    }

    @Test
    public void pushOfAnUnknownKindShowsItsClubWithoutText() {
        Bundle data = new Bundle();
        data.putString("community_id", EXAMPLE_CLUB);
        data.putString("community", "Example Club");
        data.putString("notification_id", REMINDER);
        // An unknown message kind with no contentTitle and no signed-in user.
        data.putString("messageKey", "SOMETHING_NEW");
        service().onMessageReceived(new RemoteMessage(data));

        Context app = ApplicationProvider.getApplicationContext();
        // The notification is looked up by tag community_id and by id notification_id.hashCode(),
        // so this also pins how the service keys its notifications; a second push with the same
        // notification_id and club would replace this one.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(EXAMPLE_CLUB, REMINDER.hashCode());
        // Only the club name and a newline remain: an unknown kind adds no message text.
        assertEquals("Example Club\n", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenReachesTheUsersDevices() {
        signIn(MEMBER);
        // The token reaches the backend some time after this call returns, hence the polling
        // below.
        service().onNewToken("token-61");
        String userId = backend().getStore().first("users", u -> MEMBER.equals(u.path("email").asText())).path("_id").asText();
        // A one-element array lets the lambda keep the device it found, because a lambda may only
        // capture effectively final locals.
        ObjectNode[] device = new ObjectNode[1];
        waitUntil("the device", () -> (device[0] = backend().getStore().first("devices",
                d -> "token-61".equals(d.path("firebaseToken").asText()))) != null);
        assertEquals(userId, device[0].path("user_id").asText());
    }
}
