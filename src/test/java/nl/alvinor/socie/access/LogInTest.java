package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.login.ResetPasswordFragment;
import nl.alvinor.socie.module.login.login.WelcomeBackFragment;
import stub.backend.Json;

/** Jobs 3 (log in, reset password, policy 426). */
public class LogInTest extends AccessTest {

    /** The start screen as the splash opens it without a login. */
    static StartActivity startScreen() {
        ActSplashscreen splash = Robolectric.buildActivity(ActSplashscreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitUntil("the start screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, nextStarted(splash)).create();
        // Its bubbles float in an endless loop of animations, and Robolectric draws each next frame at
        // once, so idling would never end: they are stopped before the screen starts.
        ViewGroup bubbles = controller.get().findViewById(R.id.start_bubbles_view_group);
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            bubbles.getChildAt(i).animate().setListener(null).cancel();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Taps log in on the start screen and gives the log-in form. */
    static View logInForm(StartActivity start) {
        start.findViewById(R.id.log_in_button).performClick();
        return added(start.getSupportFragmentManager(), WelcomeBackFragment.class).requireView();
    }

    static void logIn(View form, String email, String password) {
        ((EditText) form.findViewById(R.id.username_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        form.findViewById(R.id.log_in_button).performClick();
    }

    static String startedClass(Activity from) {
        waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void logInOpensTheClub() {
        StartActivity start = startScreen();
        logIn(logInForm(start), MEMBER, PASSWORD);
        assertEquals(ActSplashscreen.class.getName(), startedClass(start));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndUnverifiedAccountIsAskedToConfirm() {
        StartActivity start = startScreen();
        View form = logInForm(start);
        logIn(form, MEMBER, "wrong");
        waitForText(start.getWindow().getDecorView(), "The email address or password is incorrect.");
        assertTrue(form.findViewById(R.id.log_in_button).isEnabled());

        logIn(form, "unverified@example.club", PASSWORD);
        waitUntil("the check-your-email view", () -> form.findViewById(R.id.check_your_email_view).getVisibility() == View.VISIBLE);
        assertTrue(text(form, R.id.email_text_view).contains("unverified@example.club"));
        assertFalse(shadowOf(start).peekNextStartedActivity() != null);
    }

    @Test
    public void resetPasswordMailsTheTypedAddress() {
        StartActivity start = startScreen();
        View form = logInForm(start);
        ((EditText) form.findViewById(R.id.username_edit_text)).setText(MEMBER);
        form.findViewById(R.id.forgot_password_button).performClick();
        View reset = added(start.getSupportFragmentManager(), ResetPasswordFragment.class).requireView();
        assertEquals(MEMBER, text(reset, R.id.email_address_edit_text));
        int before = backend().getStore().all("outbox").size();
        reset.findViewById(R.id.send_email_button).performClick();
        waitUntil("the recovery mail", () -> backend().getStore().all("outbox").size() > before);
        assertEquals(MEMBER, Json.str(backend().getStore().all("outbox").get(before), "to"));
        waitForText(start.getWindow().getDecorView(), "An email was sent to " + MEMBER);
        NavController logInSteps = added(start.getSupportFragmentManager(), NavHostFragment.class).getNavController();
        waitUntil("back on the log-in form", () -> logInSteps.getCurrentDestination().getId() == R.id.welcome_back_fragment);
    }

    @Test
    public void changedPolicyMustBeAcceptedBeforeLogIn() {
        StartActivity start = startScreen();
        logIn(logInForm(start), "policy@example.club", PASSWORD);
        waitUntil("the policy screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent asked = shadowOf(start).getNextStartedActivity();
        assertEquals(ActPolicyChanges.class.getName(), asked.getComponent().getClassName());

        ActPolicyChanges policy = launch(asked);
        policy.findViewById(R.id.accept_button).performClick();
        assertTrue(policy.isFinishing());
        shadowOf(start).receiveResult(asked, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        assertEquals(ActSplashscreen.class.getName(), startedClass(start));
    }
}
