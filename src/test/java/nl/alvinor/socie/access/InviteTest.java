/*
 * Tests invite codes typed on the app list of a user with no memberships, and an invite link
 * opened by a member already signed in. enterCode opens the code screen from the empty list's add
 * dialog and sends a code; becomeMemberForm checks the invite text and opens the become-member
 * form; fillIn submits the names. A welcome code claims a membership at once, a club code files an
 * access request, and an unknown code or a missing name is refused. Tests that change the store (a
 * membership's user_id, invite requests) undo it in finally blocks.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.login.invite.BecomeMemberFragment;
import nl.alvinor.socie.module.login.invite.EnterInviteCodeFragment;
import nl.alvinor.socie.module.login.invite.InviteFragment;
import nl.alvinor.socie.module.login.invite.RequestSubmittedFragment;
import stub.backend.Json;
import stub.backend.Store;

/** An invite code (typed in or from an invite link) makes the user a member or files a request. */
public class InviteTest extends AccessTest {

    /** The club membership of Sophie Bakker, which carries new@example.club's address. */
    private static final String SOPHIE = "5c2d30000000000000000005";

    /** Opens "Enter code" from the empty app list and sends the code. */
    private static View enterCode(FullScreenFragmentActivity apps, String code) {
        View list = MyAppsTest.myApps(apps);
        // Waiting for the empty state makes sure the list has loaded before the add button is
        // used.
        waitForText(list, "No memberships found");
        MyAppsTest.add(list);
        // A dialog has its own window, outside the activity's views, so the tap searches the
        // dialog's decor view.
        tap(dialog().getWindow().getDecorView(), apps.getString(R.string.user_memberships_enter_code));
        View enter = added(apps.getSupportFragmentManager(), EnterInviteCodeFragment.class).requireView();
        ((EditText) enter.findViewById(R.id.invite_code_edit_text)).setText(code);
        enter.findViewById(R.id.continue_button).performClick();
        // Returns the code screen so callers can read the error on its code field.
        return enter;
    }

    /** Taps become member on the invite and gives the form. */
    private static View becomeMemberForm(FullScreenFragmentActivity apps, String invited) {
        View invite = added(apps.getSupportFragmentManager(), InviteFragment.class).requireView();
        assertEquals(invited, text(invite, R.id.invited_text_view));
        invite.findViewById(R.id.become_member_button).performClick();
        return added(apps.getSupportFragmentManager(), BecomeMemberFragment.class).requireView();
    }

    private static void fillIn(View form, String firstName, String lastName) {
        ((EditText) form.findViewById(R.id.first_name_edit_text)).setText(firstName);
        ((EditText) form.findViewById(R.id.last_name_edit_text)).setText(lastName);
        form.findViewById(R.id.become_member_button).performClick();
    }

    @Test
    public void welcomeCodeMakesTheUserAMemberAtOnce() {
        // Fetched before the flow; user_id is read from this object after joining and removed from
        // it in the finally block.
        ObjectNode sophie = backend().getStore().get("memberships", SOPHIE);
        try {
            FullScreenFragmentActivity apps = MyAppsTest.appList(MyAppsTest.NEW);
            enterCode(apps, "WELCOME2024");
            fillIn(becomeMemberForm(apps, "You are invited to join Example Club"), "Sophie", "Bakker");
            // After joining, the app starts over from the splash screen.
            assertEquals(ActSplashscreen.class.getName(), startedClass(apps));
            assertEquals(MyAppsTest.NEW_USER_ID, Json.str(sophie, "user_id"));
            // The joined membership is the one saved as the current membership in the default
            // preferences.
            assertEquals(SOPHIE, PreferenceManager.getDefaultSharedPreferences(apps).getString("membership_id", null));
        } finally {
            // Leaves the membership unclaimed again, which unknownCodeOrMissingNameIsRefused
            // relies on when it asserts user_id is null.
            sophie.remove("user_id");
        }
    }

    @Test
    public void clubCodeFilesARequestForAccess() {
        Store store = backend().getStore();
        try {
            FullScreenFragmentActivity apps = MyAppsTest.appList(MyAppsTest.NEW);
            // Unlike the welcome code, this code leads to a request that the administration must
            // approve.
            enterCode(apps, "EXAMPLECLUB");
            View form = becomeMemberForm(apps, "You are invited to join Example Club");
            // This code's form asks for an extra value, labelled as shown.
            assertEquals("Membership number (if you have one)", text(form, R.id.additional_info_label));
            ((EditText) form.findViewById(R.id.additional_info_edit_text)).setText("AU1004");
            fillIn(form, "Sophie", "Bakker");
            View submitted = added(apps.getSupportFragmentManager(), RequestSubmittedFragment.class).requireView();
            assertEquals("Thanks! The membership administration will check your request within a few days.",
                    text(submitted, R.id.request_notified_text_view));
            // The request is found by the new user's id, since the test does not learn its own id.
            ObjectNode request = store.first("inviteRequests", r -> MyAppsTest.NEW_USER_ID.equals(Json.str(r, "user_id")));
            assertEquals("REQUESTED_ACCESS", Json.str(request, "status"));
            assertEquals("AU1004", Json.str(request, "additionalInfoValue"));

            submitted.findViewById(R.id.got_it_button).performClick();
            // After got it, the app list shows the requested club as pending approval.
            waitForText(MyAppsTest.myApps(apps), apps.getString(R.string.common_pending_approval));
        } finally {
            // Removes every request of the new user, so a repeated run starts without one.
            store.removeWhere("inviteRequests", r -> MyAppsTest.NEW_USER_ID.equals(Json.str(r, "user_id")));
        }
    }

    @Test
    public void unknownCodeOrMissingNameIsRefused() {
        FullScreenFragmentActivity apps = MyAppsTest.appList(MyAppsTest.NEW);
        EditText code = enterCode(apps, "NOPE").findViewById(R.id.invite_code_edit_text);
        // The error appears only after the backend answers, so the test waits for it instead of
        // checking at once.
        waitUntil("the code refused", () -> code.getError() != null);
        assertEquals(apps.getString(R.string.invite_code_not_found), String.valueOf(code.getError()));

        code.setText("WELCOME2024");
        ((View) code.getParent()).getRootView().findViewById(R.id.continue_button).performClick();
        View form = becomeMemberForm(apps, "You are invited to join Example Club");
        // An empty last name must stop the form before anything is sent.
        fillIn(form, "Sophie", "");
        assertEquals(apps.getString(R.string.members_required_field), String.valueOf(((EditText) form.findViewById(R.id.last_name_edit_text)).getError()));
        // The membership stays unclaimed and no activity is started, so the refused name changed
        // nothing.
        assertNull(Json.str(backend().getStore().get("memberships", SOPHIE), "user_id"));
        assertNull(shadowOf(apps).peekNextStartedActivity());
    }

    @Test
    public void inviteLinkOpensTheInviteInTheClub() {
        // Signed in, the splash screen goes to the main screen instead of the start screen.
        signIn(MEMBER);
        ActSplashscreen splash = launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/WELCOME2024")));
        // Robolectric hands out the started intents last first: the code follows the main screen's start
        Intent code = started(splash);
        // The earlier start, the main screen opened for the signed-in member.
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The second intent also targets the main screen and carries the code from the link.
        assertEquals(MainActivity.class.getName(), code.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // it reaches the main screen (singleTop, on top) as a new intent
        controller.newIntent(code);
        View invite = added(controller.get().getSupportFragmentManager(), InviteFragment.class).requireView();
        // MEMBER already belongs to the club, so the invite says so instead of offering to join.
        assertEquals("You are already a member of Example Club", text(invite, R.id.invited_text_view));
    }
}
