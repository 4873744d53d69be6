package nl.alvinor.socie;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;

/**
 * Receives the push messages: their data (community_id, membership_id, notification_id...) becomes
 * a tray notification. A new Firebase token is registered for the logged-in user; without one in
 * this process, the splash screen registers it after the next login or start.
 */
public class SocieFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Every message is handed on with its whole data map, whatever keys it holds.
        new NotificationHelper(this).createNotification(message.getData());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The user id is only known in memory; the refresh token is gone after a log-out.
        if (SocieAuthHandler.getInstance().getUser_id() != null && new SecurePreferences(this).getString("AUTH_REFRESH_TOKEN") != null) {
            // Both checks must pass, so a token that arrives before login or after log-out is not
            // sent from here.
            new VolleyFeedLoader(null, this).registerUserDevice(token);
        }
    }
}
