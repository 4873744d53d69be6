/*
 * Runs the current log-in flow of StartActivity against the stub backend and checks the outcome of
 * each answer. A correct password hands over to the splash screen. A wrong one shows an error and
 * keeps the form usable, and an unverified account gets the check-your-email view. A password
 * reset puts a mail in the backend's outbox and then returns to the form. A changed policy must be
 * accepted on ActPolicyChanges before the splash screen opens. Each test builds its own start
 * screen.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.login.ResetPasswordFragment;
import stub.backend.Json;

/** Log in, reset password, a changed policy (426). */
public class LogInTest extends AccessTest {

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
        // The error text arrives after the backend answers, so the test waits for it rather than
        // checking at once.
        logIn(form, MEMBER, "wrong");
        waitForText(start.getWindow().getDecorView(), "The email address or password is incorrect.");
        // The log-in button is enabled again after the failed try, which the second log-in on the
        // same form relies on.
        assertTrue(form.findViewById(R.id.log_in_button).isEnabled());

        logIn(form, "unverified@example.club", PASSWORD);
        waitUntil("the check-your-email view", () -> form.findViewById(R.id.check_your_email_view).getVisibility() == View.VISIBLE);
        assertTrue(text(form, R.id.email_text_view).contains("unverified@example.club"));
        // No activity may have been started for the unverified account.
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
        // The outbox size is taken first, so the new mail sits at that index whatever mails are
        // already there. For example, with two mails present, before is 2 and the recovery mail is
        // read at index 2.
        int before = backend().getStore().all("outbox").size();
        reset.findViewById(R.id.send_email_button).performClick();
        waitUntil("the recovery mail", () -> backend().getStore().all("outbox").size() > before);
        // The mail's to field must be the address typed on the log-in form and carried over to the
        // reset screen.
        assertEquals(MEMBER, Json.str(backend().getStore().all("outbox").get(before), "to"));
        waitForText(start.getWindow().getDecorView(), "An email was sent to " + MEMBER);
        // The log-in steps live in a NavHostFragment, and after the mail its destination must go
        // back to welcome_back_fragment.
        NavController logInSteps = added(start.getSupportFragmentManager(), NavHostFragment.class).getNavController();
        waitUntil("back on the log-in form", () -> logInSteps.getCurrentDestination().getId() == R.id.welcome_back_fragment);
    }

    @Test
    public void changedPolicyMustBeAcceptedBeforeLogIn() {
        StartActivity start = startScreen();
        logIn(logInForm(start), "policy@example.club", PASSWORD);
        // The policy screen is started only after the log-in answer, so the test waits for a
        // started intent.
        waitUntil("the policy screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike peekNextStartedActivity, and the same
        // intent is later handed back with the result.
        Intent asked = shadowOf(start).getNextStartedActivity();
        assertEquals(ActPolicyChanges.class.getName(), asked.getComponent().getClassName());

        ActPolicyChanges policy = launch(asked);
        policy.findViewById(R.id.accept_button).performClick();
        assertTrue(policy.isFinishing());
        // Robolectric does not pass a finished activity's result to the activity that started it,
        // so the result is delivered to the start screen by hand; only then does it go on to the
        // splash screen.
        shadowOf(start).receiveResult(asked, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        assertEquals(ActSplashscreen.class.getName(), startedClass(start));
    }
}
