/*
 * Signs the member in to EXAMPLE_CLUB, adds a second membership in RIVERSIDE to the store, then
 * switches to it from the menu, either through the change button or through the other-apps item.
 * Both ways must save RIVERSIDE and the new membership's id in the default SharedPreferences and
 * hand over to the splash screen.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.MainActivity;
import stub.backend.Json;

/** Switch to another club of the user, from the menu's membership header or its other-apps item. */
public class SwitchCommunityTest extends AccessTest {

    /**
     * Built anew before each test; it gets its _id only when signedInToExampleClub inserts it.
     */
    private ObjectNode riverside;

    /** Mark, signed in to Example Club, is also a member of Riverside Hockey Club. */
    @Before
    public void alsoInRiverside() {
        riverside = Json.obj().put("community_id", MyAppsTest.RIVERSIDE).put("user_id", MyAppsTest.MEMBER_USER_ID);
        riverside.putArray("@roles").add("user");
        riverside.putObject("person").put("firstName", "Mark").put("lastName", "Jansen").put("emailAddress", MEMBER);
    }

    private MainActivity signedInToExampleClub() {
        MainActivity main = signIn(MEMBER);
        // The membership goes in after sign-in, so the session opens in EXAMPLE_CLUB and RIVERSIDE
        // is the club left to switch to.
        backend().getStore().insert("memberships", riverside);
        return main;
    }

    private void assertStartedInRiverside(MainActivity main) {
        assertEquals(ActSplashscreen.class.getName(), startedClass(main));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals(MyAppsTest.RIVERSIDE, prefs.getString("community_id", null));
        // riverside carries the _id set when it was inserted, and that is the id the app must
        // store.
        assertEquals(Json.str(riverside, "_id"), prefs.getString("membership_id", null));
    }

    @Test
    public void changeOpensAnotherClubOfTheUser() {
        MainActivity main = signedInToExampleClub();
        openMenu(main).findViewById(R.id.change_button).performClick();
        View sheet = dialog().getWindow().getDecorView();
        tap(sheet, "Riverside Hockey Club");
        assertStartedInRiverside(main);
    }

    @Test
    public void otherAppsListsTheClubsWithTheCurrentOneChecked() {
        MainActivity main = signedInToExampleClub();
        tap(openMenu(main), main.getString(R.string.common_other_apps));
        View sheet = dialog().getWindow().getDecorView();
        // Each club's name view sits inside the row that holds its check mark, so its parent is
        // that row.
        View current = (View) waitForText(sheet, "Example Club").getParent();
        View other = (View) waitForText(sheet, "Riverside Hockey Club").getParent();
        // Only the current club's check mark is enabled.
        assertTrue(current.findViewById(R.id.check_text_view).isEnabled());
        assertFalse(other.findViewById(R.id.check_text_view).isEnabled());
        tap(sheet, "Riverside Hockey Club");
        assertStartedInRiverside(main);
    }
}
