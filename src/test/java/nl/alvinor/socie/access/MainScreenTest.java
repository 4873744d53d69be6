/*
 * Drives the main screen against the seeded backend: sign in, read the bottom bar, follow the app
 * from the app list or from a push into the main screen, and check what it shows. The tests wait
 * on what destination reports, because screens appear only after network answers have run on the
 * main looper.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.logged_in_as_guest_user.LoggedInAsGuestUserDialog;
import nl.alvinor.socie.module.overview.OverviewFragment;
import stub.backend.Json;

/**
 * The main screen builds its tabs from the club's menu, tells where and as whom the user is signed
 * in, and opens a tapped push.
 */
public class MainScreenTest extends AccessTest {

    /**
     * Gives the id of the current destination in the selected tab's navigation graph, e.g.
     * R.id.events_fragment once the events tab is picked.
     */
    private static int destination(MainActivity main) {
        return main.getSelectedFragment().getNavController().getCurrentDestination().getId();
    }

    @Test
    public void tabsFollowTheClubsMenuAndOpenTheirModules() {
        MainActivity main = signIn(MEMBER);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) titles.add(String.valueOf(tabs.getItem(i).getTitle()));
        // Four tabs come from the seeded club menu in its order; the fifth is the app's own menu
        // tab, whose title is a string resource.
        assertEquals(Arrays.asList("Home", "Events", "Moments", "Members", main.getString(R.string.common_menu)), titles);
        assertTrue(shown(main) instanceof OverviewFragment);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(tabs.getItem(1).getItemId());
        // Index 1 is the Events tab; the wait holds out for both the events destination and a
        // shown fragment.
        waitUntil("the events tab", () -> destination(main) == R.id.events_fragment && shown(main) != null);
    }

    @Test
    public void memberOfTwoClubsIsToldWhereAndAsWhomHeIsSignedIn() {
        // Gives the member a second membership so the app list has two clubs; the finally block
        // takes it out again whether or not the test passes.
        ObjectNode riverside = MyAppsTest.secondMembership();
        try {
            FullScreenFragmentActivity apps = MyAppsTest.appList(MEMBER);
            MyAppsTest.openMembership(MyAppsTest.myApps(apps), 0);
            // The activity the list starts starts the main screen in turn, so two launches are
            // chained.
            MainActivity main = launch(started(launch(started(apps))));
            // the snackbar waits a second for the first tab
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = main.getWindow().getDecorView();
            waitForText(root, main.getString(R.string.common_signed_in_as) + " Mark Jansen");
            waitForText(root, "Example Club");
        } finally {
            backend().getStore().remove("memberships", Json.str(riverside, "_id"));
        }
    }

    @Test
    public void guestIsToldItIsSignedInAsGuest() {
        signIn("guest@example.club");
        assertTrue(dialog() instanceof LoggedInAsGuestUserDialog);
    }

    @Test
    public void tappedPushOpensItsEventOnceTheClubIsLoaded() {
        signIn(MEMBER);
        // Extras as a tapped push delivers them: the club, the member's own membership and the
        // seeded reminder notification, which leads to an event.
        MainActivity main = launch(started(launchApp(new Intent()
                .putExtra("community_id", MyAppsTest.EXAMPLE_CLUB)
                .putExtra("membership_id", "5c2d30000000000000000002")
                .putExtra("notification_id", "5c2de0000000000000000002"))));
        waitUntil("the event of the push", () -> destination(main) == R.id.event_fragment);
    }

    @Test
    public void sessionIsRefreshedAgainAfterARefreshFailed() {
        // Taken before signIn, so the wait below counts from no later than the token's issue.
        long signedIn = System.currentTimeMillis();
        // A 20 second token: half its life is 10 seconds, so waiting until 11 seconds after
        // sign-in leaves a second of margin.
        MainActivity main = signIn(MEMBER, 20);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation_view);
        List<ObjectNode> refreshTokens = backend().getStore().all("refreshTokens");
        // With every refresh token gone, the server refuses the refresh.
        backend().getStore().removeWhere("refreshTokens", t -> true);
        // past half the token's lifetime the next screen refreshes it; the server refuses this once
        waitUntil("half the token's lifetime", () -> System.currentTimeMillis() > signedIn + 11000);
        bar.setSelectedItemId(bar.getMenu().getItem(1).getItemId());
        waitForText(main.getWindow().getDecorView(), "Your session has ended");

        // Putting the saved tokens back lets the next refresh succeed; a restored token vanishing
        // from the store is taken as the sign that the app spent it on a new session.
        refreshTokens.forEach(t -> backend().getStore().insert("refreshTokens", t));
        bar.setSelectedItemId(bar.getMenu().getItem(2).getItemId());
        waitUntil("a new session token", () -> refreshTokens.stream()
                .anyMatch(t -> backend().getStore().get("refreshTokens", Json.str(t, "_id")) == null));
    }
}
