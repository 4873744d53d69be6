/*
 * Covers the app list a user reaches after logging in on the start screen. Choosing a membership
 * opens its club, a guest membership can be removed but a club membership cannot, search finds
 * clubs and joins one as guest, and pending or denied requests are listed. Tests that need extra
 * data insert memberships, invite requests or community changes into the backend store. They undo
 * these in a finally block, so later tests see the seeded data again. SwitchCommunityTest and
 * VerificationTest reuse the id constants.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.my_apps.HelpFragment;
import nl.alvinor.socie.module.login.my_apps.MyAppsFragment;
import nl.alvinor.socie.module.login.my_apps.membership_requests.MembershipRequestsFragment;
import nl.alvinor.socie.module.login.search_apps.SearchAppsFragment;
import nl.alvinor.socie.util.Util;
import stub.backend.Json;
import stub.backend.Store;

/** Choose a club on the app list, find and join a club, pending membership requests. */
public class MyAppsTest extends AccessTest {

    static final String NEW = "new@example.club";
    /**
     * User id that the tests match against memberships and invite requests created for the NEW
     * account.
     */
    static final String NEW_USER_ID = "5c2d20000000000000000004";
    static final String MEMBER_USER_ID = "5c2d20000000000000000002";
    /**
     * Community ids as stored in the backend store; the other access tests reuse them.
     */
    static final String EXAMPLE_CLUB = "5c2d10000000000000000001";
    static final String RIVERSIDE = "5c2d10000000000000000002";

    /** Logs in on the start screen; a user without a single membership lands on the app list. */
    static FullScreenFragmentActivity appList(String email) {
        StartActivity start = startScreen();
        logIn(logInForm(start), email, PASSWORD);
        Intent intent = started(start);
        // getIntExtra defaults to 0, so a missing start_destination extra fails the check instead
        // of passing.
        assertEquals(R.id.my_apps_fragment, intent.getIntExtra("start_destination", 0));
        return launch(intent);
    }

    /**
     * Returns the view of the MyAppsFragment added to the screen; requireView throws if the
     * fragment has none.
     */
    static View myApps(FullScreenFragmentActivity apps) {
        return added(apps.getSupportFragmentManager(), MyAppsFragment.class).requireView();
    }

    /** The row (the clickable view) around the given text's index-th appearance. */
    static View row(View list, String text, int index) {
        // Waits until more than index views show the text; for example, index 1 needs two matching
        // rows.
        waitUntil("\"" + text + "\" rows", () -> withText(list, text).size() > index);
        View row = withText(list, text).get(index);
        while (!row.isClickable()) row = (View) row.getParent();
        return row;
    }

    /** Taps the membership row of Mark Jansen with the given index. */
    static void openMembership(View list, int index) {
        row(list, "Mark Jansen", index).performClick();
    }

    /** Taps the add button of the empty app list. */
    static void add(View list) {
        View add = list.findViewById(R.id.add_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
    }

    /** A second membership of Mark, in Riverside Hockey Club. */
    static ObjectNode secondMembership() {
        // Same person and user id as the signed-in member, but in RIVERSIDE with the user role, so
        // the member has two club memberships.
        ObjectNode membership = Json.obj().put("community_id", RIVERSIDE).put("user_id", MEMBER_USER_ID);
        membership.putArray("@roles").add("user");
        membership.putObject("person").put("firstName", "Mark").put("lastName", "Jansen").put("emailAddress", MEMBER);
        // The store's insert result is returned, and the tests read its _id to compare and to
        // remove it.
        return backend().getStore().insert("memberships", membership);
    }

    @Test
    public void chosenMembershipOpensItsClub() {
        Store store = backend().getStore();
        // The membership is inserted before log-in, so the app list loads it along with the seeded
        // one.
        ObjectNode second = secondMembership();
        // The finally block removes the extra membership even when an assertion fails.
        try {
            FullScreenFragmentActivity apps = appList(MEMBER);
            View list = myApps(apps);
            waitForText(list, "Riverside Hockey Club");
            waitForText(list, "Example Club");
            // the rows follow their club: Example Club's Mark first, then Riverside's
            openMembership(list, 1);
            // Choosing a membership hands over to the splash screen and saves its community_id and
            // membership_id in the default SharedPreferences.
            assertEquals(ActSplashscreen.class.getName(), startedClass(apps));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(apps);
            assertEquals(RIVERSIDE, prefs.getString("community_id", null));
            assertEquals(Json.str(second, "_id"), prefs.getString("membership_id", null));
        } finally {
            store.remove("memberships", Json.str(second, "_id"));
        }
    }

    @Test
    public void guestMembershipCanBeRemovedButAClubMembershipCannot() {
        Store store = backend().getStore();
        // A guest membership of the same user in RIVERSIDE, with the guest role and only a first
        // name.
        ObjectNode guest = Json.obj().put("community_id", RIVERSIDE).put("user_id", MEMBER_USER_ID);
        guest.putArray("@roles").add("guest");
        guest.putObject("person").put("firstName", "guest").put("emailAddress", MEMBER);
        store.insert("memberships", guest);
        try {
            FullScreenFragmentActivity apps = appList(MEMBER);
            View list = myApps(apps);
            // Long-pressing the club membership only shows a toast that refuses the removal.
            row(list, "Mark Jansen", 0).performLongClick();
            assertEquals(apps.getString(R.string.user_memberships_remove_membership_unable), toast());

            // The guest row is found by the guest role string, the text the list shows in place of
            // a name.
            row(list, apps.getString(R.string.common_role_guest), 0).performLongClick();
            tap(dialog().getWindow().getDecorView(), apps.getString(R.string.common_remove));
            // Removal is checked first in the store, then on the list, which must keep exactly one
            // row with the member's name.
            waitUntil("the guest membership removed", () -> store.get("memberships", Json.str(guest, "_id")) == null);
            waitUntil("the list without Riverside", () -> withText(list, "Riverside Hockey Club").isEmpty());
            assertEquals(1, withText(list, "Mark Jansen").size());
        } finally {
            store.remove("memberships", Json.str(guest, "_id"));
        }
    }

    @Test
    public void searchFindsClubsAndJoinsOneThatTakesGuests() {
        Store store = backend().getStore();
        FullScreenFragmentActivity apps = appList(NEW);
        View list = myApps(apps);
        // A user without memberships sees the empty-list message naming their address.
        waitForText(list, "No memberships found for " + NEW);
        add(list);
        // The dialog option is matched by the search label that Util derives from the app type.
        tap(dialog().getWindow().getDecorView(), Util.getSearchForReadableAppType(apps));
        View search = added(apps.getSupportFragmentManager(), SearchAppsFragment.class).requireView();
        ((EditText) search.findViewById(R.id.search_text)).setText("River");
        // With guests not allowed, the result is marked private and tapping it only shows that
        // text as a toast.
        waitForText(search, apps.getString(R.string.search_community_private));
        tap(search, "Riverside Hockey Club");
        assertEquals(apps.getString(R.string.search_community_private), toast());

        // Guest access is switched on in the store; the finally block switches it off and removes
        // every membership of NEW_USER_ID.
        store.update("communities", RIVERSIDE, Json.obj().put("isGuestAllowed", true));
        try {
            ((EditText) search.findViewById(R.id.search_text)).setText("Riverside");
            waitForText(search, apps.getString(R.string.search_community_guest));
            tap(search, "Riverside Hockey Club");
            tap(dialog().getWindow().getDecorView(), apps.getString(R.string.user_memberships_sign_in_as_guest));
            assertEquals(ActSplashscreen.class.getName(), startedClass(apps));
            // The joined guest membership is found by user id, and its _id must match the
            // membership_id saved on the device.
            ObjectNode guest = store.first("memberships", m -> NEW_USER_ID.equals(Json.str(m, "user_id")));
            assertNotNull(guest);
            assertEquals(RIVERSIDE, Json.str(guest, "community_id"));
            assertEquals(Json.str(guest, "_id"), PreferenceManager.getDefaultSharedPreferences(apps).getString("membership_id", null));
        } finally {
            store.update("communities", RIVERSIDE, Json.obj().put("isGuestAllowed", false));
            store.removeWhere("memberships", m -> NEW_USER_ID.equals(Json.str(m, "user_id")));
        }
    }

    @Test
    public void helpLeadsToTheSearch() {
        FullScreenFragmentActivity apps = appList(NEW);
        tap(myApps(apps), apps.getString(R.string.common_need_help));
        View help = added(apps.getSupportFragmentManager(), HelpFragment.class).requireView();
        help.findViewById(R.id.search_for_apps_button).performClick();
        added(apps.getSupportFragmentManager(), SearchAppsFragment.class);
    }

    @Test
    public void pendingRequestIsListedAndCanBeWithdrawn() {
        Store store = backend().getStore();
        // The request needs the id of the seeded invite whose code is EXAMPLECLUB.
        String invite = Json.str(store.first("invites", i -> "EXAMPLECLUB".equals(Json.str(i, "code"))), "_id");
        // A request in status REQUESTED_ACCESS for the NEW user in EXAMPLE_CLUB, which the list
        // shows as pending approval.
        store.insert("inviteRequests", Json.obj().put("community_id", EXAMPLE_CLUB).put("user_id", NEW_USER_ID)
                .put("invite_id", invite).put("status", "REQUESTED_ACCESS").put("firstName", "Sophie").put("lastName", "Bakker"));
        try {
            FullScreenFragmentActivity apps = appList(NEW);
            View list = myApps(apps);
            waitForText(list, apps.getString(R.string.common_pending_approval));
            // The header counts the requests; one request gives the suffix (1).
            assertEquals(apps.getString(R.string.groups_member_requests) + " (1)", text(list, R.id.recycler_view_top_header));
            tap(list, "Example Club");
            View sheet = dialog().getWindow().getDecorView();
            waitForText(sheet, "Thanks! The membership administration will check your request within a few days.");
            // Withdrawing takes two steps: the cancel action on the sheet, then the confirmation
            // in a second dialog.
            sheet.findViewById(R.id.cancel_request).performClick();
            tap(dialog().getWindow().getDecorView(), apps.getString(R.string.groups_cancel_request));
            waitUntil("the request withdrawn", () -> store.where("inviteRequests", "user_id", NEW_USER_ID).isEmpty());
            // With no request and no membership left, the top list is hidden and the empty widget
            // shows.
            waitUntil("the list without it", () -> list.findViewById(R.id.recycler_view_top).getVisibility() == View.GONE
                    && list.findViewById(R.id.no_membership_found_widget).getVisibility() == View.VISIBLE);
        } finally {
            store.removeWhere("inviteRequests", r -> NEW_USER_ID.equals(Json.str(r, "user_id")));
        }
    }

    @Test
    public void requestsScreenShowsADeniedRequestAndBackReturns() {
        Store store = backend().getStore();
        ObjectNode second = secondMembership();
        try {
            FullScreenFragmentActivity apps = appList(MEMBER);
            tap(myApps(apps), apps.getString(R.string.groups_member_requests));
            View requests = added(apps.getSupportFragmentManager(), MembershipRequestsFragment.class).requireView();
            // The requests screen shows a RIVERSIDE entry whose status text must be the denied
            // string.
            waitForText(requests, "Riverside Hockey Club");
            assertTrue(text(requests, R.id.status_text_view).equals(apps.getString(R.string.user_invite_request_denied)));
            // Back returns to My apps, within the same screen
            apps.onBackPressed();
            // Back pops the requests screen without finishing the activity, and the My apps
            // fragment is found again.
            assertFalse(apps.isFinishing());
            myApps(apps);
        } finally {
            store.remove("memberships", Json.str(second, "_id"));
        }
    }
}
