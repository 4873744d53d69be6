/*
 * Exercises the account screens reached from the menu's membership header: MyMembershipFragment
 * leads to MyAccountFragment, which leads to the password change and to account removal. Changes
 * are checked in the stub backend's users collection. Leaving the account is checked by
 * MainActivity starting StartActivity. The logout test then also launches the splash screen, to
 * see that it goes to the start screen too.
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.ChangePasswordFragment;
import nl.alvinor.socie.module.account.MyAccountFragment;
import nl.alvinor.socie.module.account.MyMembershipFragment;
import nl.alvinor.socie.module.login.StartActivity;

public class AccountTest extends ScreenTest {

    /**
     * Opens the menu, taps the membership header in the selected tab's view, and returns the
     * MyMembershipFragment now shown.
     */
    static MyMembershipFragment openMyMembership(MainActivity main) {
        openMenu(main);
        main.getSelectedFragment().requireView().findViewById(R.id.membership_view_group).performClick();
        return shown(main, MyMembershipFragment.class);
    }

    static String passwordOf(String email) {
        // Reads the @password field the stub backend keeps for the user with that email, so a
        // change is checked where it is stored.
        return backend().getStore().first("users", u -> email.equals(u.path("email").asText())).path("@password").asText();
    }

    private static void assertStartScreen(MainActivity main) {
        Intent next = nextStarted(main);
        // A null intent fails here with a message, before getComponent is called on it.
        assertNotNull("no screen started", next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changePasswordThenRemoveAccount() {
        MainActivity main = signIn(MEMBER);
        MyMembershipFragment membership = openMyMembership(main);
        membership.requireView().findViewById(R.id.my_account_option_widget).performClick();
        MyAccountFragment account = shown(main, MyAccountFragment.class);
        assertEquals(MEMBER, text(account.requireView(), R.id.email_address_text_view));

        account.requireView().findViewById(R.id.change_password_option_widget).performClick();
        ChangePasswordFragment change = shown(main, ChangePasswordFragment.class);
        ((EditText) change.requireView().findViewById(R.id.old_password_edit_text)).setText(PASSWORD);
        ((EditText) change.requireView().findViewById(R.id.new_password_edit_text)).setText("Tennis2024");
        change.requireView().findViewById(R.id.save_button).performClick();
        // Success is read first from the toast, then from the stored password.
        waitForToast("Password changed");
        assertEquals("Tennis2024", passwordOf(MEMBER));
        // After saving, the account screen must be shown again.
        account = shown(main, MyAccountFragment.class);

        account.requireView().findViewById(R.id.remove_account_option_widget).performClick();
        // The removal dialog takes the password, which by now is the new one.
        View dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.password_edit_text)).setText("Tennis2024");
        dialog.findViewById(R.id.remove_button).performClick();
        // The user record must leave the store before the app opens the start screen.
        waitUntil("the account to go", () -> backend().getStore().first("users", u -> MEMBER.equals(u.path("email").asText())) == null);
        waitUntil("the start screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertStartScreen(main);
    }

    @Test
    public void wrongOrWeakPasswordChangesNothing() {
        MainActivity main = signIn(MEMBER);
        openMyMembership(main).requireView().findViewById(R.id.my_account_option_widget).performClick();
        shown(main, MyAccountFragment.class).requireView().findViewById(R.id.change_password_option_widget).performClick();
        ChangePasswordFragment change = shown(main, ChangePasswordFragment.class);
        EditText oldPassword = change.requireView().findViewById(R.id.old_password_edit_text);
        EditText newPassword = change.requireView().findViewById(R.id.new_password_edit_text);

        oldPassword.setText("Wrong1234");
        newPassword.setText("Tennis2024");
        change.requireView().findViewById(R.id.save_button).performClick();
        // A wrong old password is answered with a toast containing the word incorrect.
        waitForToast("incorrect");

        oldPassword.setText(PASSWORD);
        // Six characters fall short of the 8 to 20 that the expected toast names.
        newPassword.setText("tennis");
        change.requireView().findViewById(R.id.save_button).performClick();
        waitForToast("8 to 20 characters");
        // Neither try changed the stored password, and the change screen stays on top.
        assertEquals(PASSWORD, passwordOf(MEMBER));
        assertTrue(shown(main) instanceof ChangePasswordFragment);
    }

    @Test
    public void logout() {
        MainActivity main = signIn(MEMBER);
        openMyMembership(main).requireView().findViewById(R.id.logout_button).performClick();
        tap(lastDialog(), "Log out");
        waitUntil("the start screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertStartScreen(main);
        // Logging out clears the me-membership held by the DataController instance.
        assertNull(nl.alvinor.socie.data.DataController.getInstance().getMeMembership());

        // the app icon opens the start screen again: the access token still in memory is no login
        ActSplashscreen splash = Robolectric.buildActivity(ActSplashscreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash screen picks its next screen after setup, so the test waits for a started
        // intent before reading it.
        waitUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
