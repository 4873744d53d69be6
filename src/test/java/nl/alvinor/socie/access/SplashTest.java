/*
 * Checks what the launcher entry does on a cold start after an earlier log-in. With the stored
 * login intact, it opens MainActivity on the chosen club. With the refresh token overwritten, it
 * goes back to StartActivity. With a stored community id the backend does not know, it clears that
 * id and opens the app list. loggedInBefore signs in and then restarts the backend.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.module.login.StartActivity;

/** The splash screen restores the login and loads the chosen club, or sends the user elsewhere. */
public class SplashTest extends AccessTest {

    /**
     * The action and category that a home-screen icon sends, so the splash screen runs as a fresh
     * launch.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** Logs in, then starts the app anew: only what the app stored on disk is left. */
    private void loggedInBefore() throws Exception {
        signIn(MEMBER);
        startBackend();
    }

    @Test
    public void coldStartRestoresTheLoginAndOpensTheChosenClub() throws Exception {
        loggedInBefore();
        Intent intent = started(launchApp(LAUNCHER));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = launch(intent);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        // The first bottom tab must be titled Home.
        assertEquals("Home", String.valueOf(tabs.getMenu().getItem(0).getTitle()));
    }

    @Test
    public void endedLoginReturnsToStartAndLostClubToTheAppList() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        loggedInBefore();
        // Only the refresh token is overwritten; the rest of the stored login stays as signIn left
        // it.
        new SecurePreferences(app).put("AUTH_REFRESH_TOKEN", "ended");
        assertEquals(StartActivity.class.getName(), startedClass(launchApp(LAUNCHER)));

        // The second case logs in again, which stores a fresh login over the overwritten token.
        loggedInBefore();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the id synchronously, so it is on disk before the launch reads it.
        prefs.edit().putString("community_id", "5c2d1000000000000000ffff").commit();
        Intent intent = started(launchApp(LAUNCHER));
        assertEquals(FullScreenFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.id.my_apps_fragment, intent.getIntExtra("start_destination", 0));
        // The unknown community id must be removed from the preferences.
        assertNull(prefs.getString("community_id", null));
    }
}
