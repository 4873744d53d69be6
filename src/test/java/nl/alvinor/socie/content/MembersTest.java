/*
 * Covers the members module: the members tab and its groups, searching members and groups, a
 * member's profile and its mail button, a hidden profile, and the members map. openMembersTab
 * selects the tab in the bottom navigation, and search() opens the search screen from a given
 * screen and types the query. Some tests change the members module's preferences or the
 * memberships in the backend's store before signing in, so the app loads the changed data.
 * membersTabListsMembersAndGroups turns showMembersOnSearch back on in a finally block.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.members.FragmentMembers;
import nl.alvinor.socie.module.members.FragmentMembershipsLocations;
import nl.alvinor.socie.module.members.MembershipFragment;

public class MembersTest extends ContentTest {
    private static final String MEMBERS_MODULE = "5c2d40000000000000000006";

    private static Fragment openMembersTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(3);
        return shown(main);
    }

    private static Fragment search(MainActivity main, Fragment from, String query) {
        from.requireView().findViewById(R.id.search_button).performClick();
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText(query);
        return search;
    }

    @Test
    public void membersTabListsMembersAndGroups() {
        // The module's preferences node is changed in place; with showMembersOnSearch false the
        // tab lists members straight away instead of waiting for a search.
        ObjectNode preferences = (ObjectNode) backend().getStore().get("modules", MEMBERS_MODULE).get("preferences");
        preferences.put("showMembersOnSearch", false);
        try {
            Fragment members = openMembersTab(signIn(MEMBER));
            waitForText(members.requireView(), "Sophie Bakker");
            // "Committees" switches the list to the groups, where "Board" must show.
            click(members.requireView(), "Committees");
            waitForText(members.requireView(), "Board");
        } finally {
            preferences.put("showMembersOnSearch", true);
        }
    }

    @Test
    public void membersThatFailToLoadStopLoading() {
        ((ObjectNode) backend().getStore().get("modules", MEMBERS_MODULE).get("preferences")).put("showMembersOnSearch", false);
        MainActivity main = signIn(MEMBER);
        // the module is gone from the server: the members request fails
        backend().getStore().remove("modules", MEMBERS_MODULE);
        // With the module gone the members request fails, and the loader must still end up GONE.
        waitForLoaderGone(openMembersTab(main), R.id.loading_animation);
    }

    @Test
    public void searchFindsMembersAndGroupsByName() {
        MainActivity main = signIn(MEMBER);
        Fragment members = openMembersTab(main);
        Fragment search = search(main, members, "Jansen");
        // "Jansen" must match both Jansens and nothing else, so "Sophie Bakker" must be absent.
        waitForText(search.requireView(), "Lotte Jansen");
        assertTrue(texts(search.requireView()).contains("Mark Jansen"));
        assertFalse(texts(search.requireView()).contains("Sophie Bakker"));

        // fewer than three letters ask for more instead of searching
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText("Ja");
        waitForText(search.requireView(), "Enter a search term");
        assertFalse(texts(search.requireView()).contains("Lotte Jansen"));

        Bundle groups = new Bundle();
        groups.putString("module_id", MEMBERS_MODULE);
        groups.putString("group_type", "DEFAULT");
        // The group search is opened directly with the module id and group type "DEFAULT", the
        // arguments the screen reads.
        NavigationHelper.navigate(main, R.id.search_groups_fragment, groups);
        Fragment groupSearch = shown(main);
        ((EditText) groupSearch.requireView().findViewById(R.id.search_text)).setText("tennis");
        waitForText(groupSearch.requireView(), "Tuesday morning tennis");
        // Only groups whose name contains the query may show, so "Board" must be absent.
        assertFalse(texts(groupSearch.requireView()).contains("Board"));
    }

    @Test
    public void profileShowsMemberAndMailsThem() {
        MainActivity main = signIn(MEMBER);
        Fragment search = search(main, openMembersTab(main), "Bakker");
        waitForText(search.requireView(), "Sophie Bakker");
        click(search.requireView(), "Sophie Bakker");

        Fragment profile = shown(main);
        assertTrue(profile instanceof MembershipFragment);
        // The mail button becomes visible only once the profile has loaded, so the test waits for
        // it.
        waitUntil("the profile", () -> profile.requireView().findViewById(R.id.email_button).getVisibility() == View.VISIBLE);
        assertEquals("Sophie Bakker", text(profile.requireView(), R.id.name_text));
        profile.requireView().findViewById(R.id.email_button).performClick();
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent is a SENDTO with a mailto: URI of the member's stored address.
        assertEquals("mailto:new@example.club", mail.getDataString());
    }

    @Test
    public void profileWithAnEmptyEmergencyNumberOpens() {
        ObjectNode sophie = backend().getStore().get("memberships", "5c2d30000000000000000005");
        // A null emergency number in the extra fields must neither stop the profile from opening
        // nor show the emergency info row.
        sophie.with("extraFields").putNull("allUnitedEmergencyNumber");
        MainActivity main = signIn(MEMBER);
        Fragment search = search(main, openMembersTab(main), "Bakker");
        waitForText(search.requireView(), "Sophie Bakker");
        click(search.requireView(), "Sophie Bakker");

        Fragment profile = shown(main);
        waitUntil("the profile", () -> profile.requireView().findViewById(R.id.email_button).getVisibility() == View.VISIBLE);
        assertEquals("Sophie Bakker", text(profile.requireView(), R.id.name_text));
        assertTrue(profile.requireView().findViewById(R.id.ice_number_info).getVisibility() != View.VISIBLE);
    }

    @Test
    public void hiddenProfileTellsSoAndGoesBack() {
        MainActivity main = signIn(MEMBER);
        openMembersTab(main);
        Bundle bundle = new Bundle();
        // This membership is hidden, so opening its profile directly must send the user back to
        // the members list with a toast.
        bundle.putString("membership_id", "5c2d30000000000000000008");
        NavigationHelper.navigate(main, R.id.membership_fragment, bundle);
        waitUntil("the way back", () -> shown(main) instanceof FragmentMembers);
        assertEquals("This profile is hidden", toast());
    }

    @Test
    public void membersMapOpensFromToolbar() {
        MainActivity main = signIn(MEMBER);
        Fragment members = openMembersTab(main);
        Toolbar toolbar = members.requireView().findViewById(R.id.toolbar);
        // Runs the toolbar's map action by its id.
        toolbar.getMenu().performIdentifierAction(R.id.members_map_menu_item, 0);
        Fragment map = shown(main);
        assertTrue(map instanceof FragmentMembershipsLocations);
        assertEquals("Members", String.valueOf(((Toolbar) map.requireView().findViewById(R.id.toolbar)).getTitle()));
        // the map itself can't start here; the members load once it is ready
        assertEquals(View.VISIBLE, map.requireView().findViewById(R.id.loading_animation_view).getVisibility());
    }
}
