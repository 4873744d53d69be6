/*
 * Sets EXAMPLE_CLUB's authLevel to MEMBERSHIP, signs in and checks that the club's modules stay
 * closed until the password is entered again on VerificationRequiredActivity. A wrong password
 * keeps that screen open with an error, and the right one finishes it with RESULT_OK. Once that
 * result reaches MainActivity, the overview is shown. The finally block sets authLevel back to
 * USER.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.ModuleUnavailableFragment;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.overview.OverviewFragment;
import stub.backend.Json;

/** A club whose modules need a verified member asks for the password again before opening them. */
public class VerificationTest extends AccessTest {

    @Test
    public void passwordUnlocksTheModulesOfAClubThatAsksForIt() {
        backend().getStore().update("communities", MyAppsTest.EXAMPLE_CLUB, Json.obj().put("authLevel", "MEMBERSHIP"));
        try {
            MainActivity main = signIn(MEMBER);
            // Before verification, the selected tab shows ModuleUnavailableFragment and
            // MainActivity has already started the verification screen.
            assertTrue(shown(main) instanceof ModuleUnavailableFragment);
            Intent asked = started(main);
            assertEquals(VerificationRequiredActivity.class.getName(), asked.getComponent().getClassName());

            VerificationRequiredActivity verification = launch(asked);
            // The screen shows the signed-in address, so only the password is typed.
            assertEquals(MEMBER, text(verification.getWindow().getDecorView(), R.id.email_address_text_view));
            ((EditText) verification.findViewById(R.id.password_edit_text)).setText("wrong");
            verification.findViewById(R.id.verify_button).performClick();
            waitForText(verification.getWindow().getDecorView(), "The email address or password is incorrect.");
            // After the wrong password the screen must still be open, so the second try runs on
            // the same instance.
            assertFalse(verification.isFinishing());

            ((EditText) verification.findViewById(R.id.password_edit_text)).setText(PASSWORD);
            verification.findViewById(R.id.verify_button).performClick();
            waitUntil("the verification done", verification::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
            // The result is passed to MainActivity by hand, as Robolectric does not route it
            // between the two activities.
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(verification).getResultIntent());
            waitUntil("the overview", () -> shown(main) instanceof OverviewFragment);
            assertFalse("the first tab stays hidden", main.getSelectedFragment().isHidden());
        } finally {
            backend().getStore().update("communities", MyAppsTest.EXAMPLE_CLUB, Json.obj().put("authLevel", "USER"));
        }
    }
}
