/*
 * Drives the create-account form from the start screen against the backend's store. The first test
 * submits a new address, waits for the check-your-email view, marks the stored user as verified,
 * taps check and expects the app list activity to start. The second submits a weak password, then
 * an address already in the store, and expects neither to add a user. The user created by the
 * first test is removed in a finally block, so later tests see the store unchanged.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.time.Duration;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;
import stub.backend.Json;
import stub.backend.Store;

/** Create an account, confirm the address, go on to the app list. */
public class CreateAccountTest extends AccessTest {

    private static final String EMAIL = "sam@example.club";

    private static View createAccountForm(StartActivity start) {
        start.findViewById(R.id.create_account_button).performClick();
        return added(start.getSupportFragmentManager(), CreateAccountFragment.class).requireView();
    }

    private static void submit(View form, String email, String password) {
        ((EditText) form.findViewById(R.id.email_address_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        CheckBox terms = form.findViewById(R.id.terms_check_box);
        // The terms box is ticked only when the form shows it, so the helper works whether or not
        // terms are asked for.
        if (terms.getVisibility() == View.VISIBLE) terms.setChecked(true);
        form.findViewById(R.id.create_account_button).performClick();
    }

    private static ObjectNode user(String email) {
        return backend().getStore().first("users", user -> email.equals(Json.str(user, "email")));
    }

    @Test
    public void newAccountWaitsForTheConfirmedAddressThenOpensTheAppList() {
        StartActivity start = startScreen();
        View form = createAccountForm(start);
        submit(form, EMAIL, "Secret12");
        View checkYourEmail = form.findViewById(R.id.check_your_email_view);
        waitUntil("the check-your-email view", () -> checkYourEmail.getVisibility() == View.VISIBLE);
        assertTrue(text(checkYourEmail, R.id.email_text_view).contains(EMAIL));
        Store store = backend().getStore();
        ObjectNode user = user(EMAIL);
        assertNotNull(user);
        try {
            // the user opens the link in the mail
            store.update("users", Json.str(user, "_id"), Json.obj().put("@isEmailVerified", true));
            checkYourEmail.findViewById(R.id.check_button).performClick();
            waitUntil("the account created view", () -> form.findViewById(R.id.account_created_view).getVisibility() == View.VISIBLE);
            // Advances the main looper's clock by one second, so main-thread work posted with a
            // delay of up to a second runs before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(FullScreenFragmentActivity.class.getName(), startedClass(start));
        } finally {
            // Runs even when an assertion above fails, so the account never stays in the store for
            // other tests.
            store.remove("users", Json.str(user, "_id"));
        }
    }

    @Test
    public void weakPasswordOrKnownAddressCreatesNoAccount() {
        StartActivity start = startScreen();
        View form = createAccountForm(start);
        // Counted before both submits and compared at the end, so any user added by either refused
        // attempt would show.
        int users = backend().getStore().all("users").size();
        submit(form, EMAIL, "secret");
        // The refusal shows as a toast; the form stays on screen and is reused for the next
        // submit.
        assertEquals(start.getString(R.string.registration_invalid_password), toast());

        // MEMBER's address is already a user in the store, so the backend refuses it.
        submit(form, MEMBER, "Secret12");
        // The message is searched for in the whole window, as it is not looked up in the form
        // alone.
        waitForText(start.getWindow().getDecorView(), "An account with this email address already exists.");
        // The button is enabled again after the refusal, so the user can correct and resend.
        assertTrue(form.findViewById(R.id.create_account_button).isEnabled());
        assertEquals(users, backend().getStore().all("users").size());
    }
}
