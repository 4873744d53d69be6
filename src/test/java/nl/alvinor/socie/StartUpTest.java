/*
 * Checks the two ways the app starts: from the launcher without a login the splash screen goes on
 * to the start screen, and after a member signs in the main screen shows its bottom navigation
 * bar.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.login.StartActivity;

public class StartUpTest extends AppTest {

    @Test
    public void launcherWithoutLoginOpensStartScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActSplashscreen splash = Robolectric.buildActivity(ActSplashscreen.class, launch).setup().get();
        // Peeking leaves the started intent queued, so nextStarted below can still take it.
        waitUntil("the start screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void memberLoginOpensMainScreen() {
        MainActivity main = signIn(MEMBER);
        assertNotNull(main.findViewById(R.id.bottom_navigation_view));
    }
}
