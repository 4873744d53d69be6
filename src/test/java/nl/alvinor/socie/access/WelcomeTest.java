package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Test;

import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.module.login.StartActivity;

/** The welcome screen logs in with the account picked from the saved (Smart Lock) credentials. */
public class WelcomeTest extends AccessTest {

    /** StartActivity's request code for the credential picker. */
    private static final int CREDENTIALS_READ_REQUEST_CODE = 249;

    @Test
    public void pickedSavedAccountLogsInAtOnce() {
        StartActivity start = startScreen();
        Credential credential = new Credential.Builder(MEMBER).setPassword(PASSWORD).build();
        // Robolectric never shows the picker, so the picked credential comes in as the result
        // StartActivity gets; with email and password it logs in straight to the splash screen,
        // with no form in between.
        shadowOf(start).callOnActivityResult(CREDENTIALS_READ_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, credential));
        assertEquals(ActSplashscreen.class.getName(), startedClass(start));
    }
}
