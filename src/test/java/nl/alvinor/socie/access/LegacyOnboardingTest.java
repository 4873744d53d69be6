/*
 * Drives the older act_user screens one by one with Robolectric, handing each the intent or stored
 * credentials that the screen before it would leave, and checks which screen it passes control to
 * next. The start screen's two entries lead to log-in and registration. The authentication screen
 * turns a password into a new pin code and then accepts only that pin. The pending-registration
 * screen moves on to the success screen, which opens the splash screen. The state these screens
 * share is SecurePreferences, which the tests fill before building a screen.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.act_user.ActLogin;
import nl.alvinor.socie.act_user.ActRegistration;
import nl.alvinor.socie.act_user.ActRegistrationPending;
import nl.alvinor.socie.act_user.ActRegistrationSuccess;
import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.act_user.ActUserAuthentication;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;
import nl.alvinor.socie.module.login.login.WelcomeBackFragment;

/**
 * The older onboarding screens (act_user), which no route of the app reaches; they are started
 * here as their own code starts each other.
 */
public class LegacyOnboardingTest extends AccessTest {

    @Test
    public void startScreenLeadsToLogInAndRegistration() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        ActStart start = Robolectric.buildActivity(ActStart.class).setup().get();
        start.findViewById(R.id.tvLogin).performClick();
        // The intent ActStart fired on the log-in tap is launched as the next activity, so the
        // log-in screen gets exactly the extras the start screen gave it.
        ActLogin login = launch(started(start));
        // requireView throws if the fragment has no view, so the form must already be attached
        // before the credentials are typed.
        View form = added(login.getSupportFragmentManager(), WelcomeBackFragment.class).requireView();
        logIn(form, MEMBER, PASSWORD);
        // A successful log-in hands over to the splash screen rather than opening a club itself.
        assertEquals(ActSplashscreen.class.getName(), startedClass(login));

        // The same start activity is reused after the log-in branch, and the register entry is
        // found by its visible string.
        tap(start.getWindow().getDecorView(), start.getString(R.string.common_register));
        ActRegistration registration = launch(started(start));
        added(registration.getSupportFragmentManager(), CreateAccountFragment.class);
    }

    @Test
    public void pinCodeMadeAfterThePasswordUnlocksTheClub() {
        signIn(MEMBER);
        // The username is stored under AUTH_USERNAME before the screen is built, so the screen
        // finds it when it starts.
        new SecurePreferences(ApplicationProvider.getApplicationContext()).put("AUTH_USERNAME", MEMBER);
        ActUserAuthentication authentication = Robolectric.buildActivity(ActUserAuthentication.class).setup().get();
        ((EditText) authentication.findViewById(R.id.etPassword)).setText(PASSWORD);
        authentication.findViewById(R.id.btnLogin).performClick();
        // The pin fields show only after the password check has answered, so the test waits
        // instead of typing at once.
        waitUntil("the new pin code", () -> authentication.findViewById(R.id.etPinCodeCreate).isShown());
        ((EditText) authentication.findViewById(R.id.etPinCodeCreate)).setText("12345");
        ((EditText) authentication.findViewById(R.id.etPinCodeRepeat)).setText("12345");
        // Entering the same five digits in both pin fields is enough to finish the screen with
        // RESULT_OK, with no button press.
        assertTrue(authentication.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(authentication).getResultCode());

        // A fresh instance is built after a pin was saved by the first run, and this time a single
        // pin field is filled.
        ActUserAuthentication again = Robolectric.buildActivity(ActUserAuthentication.class).setup().get();
        ((EditText) again.findViewById(R.id.etPinCode)).setText("54321");
        // A pin other than the saved one shows the error text and leaves the screen open.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvPinCodeError).getVisibility());
        ((EditText) again.findViewById(R.id.etPinCode)).setText("12345");
        // The saved pin then finishes the screen with RESULT_OK.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void confirmedAddressEndsThePendingRegistration() {
        Application app = ApplicationProvider.getApplicationContext();
        // The pending screen works from the account in SecurePreferences: the username under
        // AUTH_USERNAME and the password under AUTH_PASSWORD.
        SecurePreferences credentials = new SecurePreferences(app);
        credentials.put("AUTH_USERNAME", MEMBER);
        credentials.put("AUTH_PASSWORD", PASSWORD);
        ActRegistrationPending pending = Robolectric.buildActivity(ActRegistrationPending.class).setup().get();
        // The subtitle must contain the username that was just stored.
        assertTrue(text(pending.getWindow().getDecorView(), R.id.tvSub).contains(MEMBER));
        // Right after setup, with no tap, the pending screen has already started its next
        // activity, which must be the success screen.
        Intent success = started(pending);
        assertEquals(ActRegistrationSuccess.class.getName(), success.getComponent().getClassName());

        ActRegistrationSuccess done = launch(success);
        // The success screen in turn passes control to the splash screen.
        assertEquals(ActSplashscreen.class.getName(), startedClass(done));
    }
}
