/*
 * Tests the Discover screen as a member (MARK in the store checks): which seeded groups are
 * suggested, joining an open group at once, sending a request to a closed one, filtering by search
 * text, and showing a refusal from the backend. openDiscover goes from the Groups home to Discover
 * and waits until the suggestions are drawn, and row then finds a suggestion card by its visible
 * name. Results are read from the stub store's groupMemberships and groupNonMembers collections
 * and from the latest toast.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupView;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsFragment;

/** Suggested groups to join or ask to join, and the group search. */
public class DiscoverGroupsTest extends GroupsAppTest {

    /**
     * Waiting for the tennis suggestion lets callers assume the list is bound; every test here
     * relies on that group being suggested.
     */
    private static View openDiscover(MainActivity main) {
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();
        clickText(home, str(R.string.groups_discover));
        View discover = screen(main, DiscoverGroupsFragment.class).requireView();
        waitUntil("the suggestions", () -> row(discover, "Tuesday morning tennis") != null);
        return discover;
    }

    /**
     * Returns the first shown DiscoverGroupView holding a TextView whose text is exactly the name,
     * or null; views() skips views that are not shown.
     */
    private static DiscoverGroupView row(View list, String name) {
        for (DiscoverGroupView row : views(list, DiscoverGroupView.class)) {
            if (withText(row, name) != null) return row;
        }
        return null;
    }

    @Test
    public void joinsAnOpenGroupAndAsksToJoinAClosedOne() {
        MainActivity main = signIn(MEMBER);
        View discover = openDiscover(main);
        // hidden groups and closed ones without requests are not suggested
        assertNull(row(discover, "Board"));
        assertNull(row(discover, "North district"));

        row(discover, "Tuesday morning tennis").findViewById(R.id.join_button).performClick();
        // On an open group the join button stores a membership straight away.
        waitUntil("joining", () -> isMember(TENNIS, MARK));
        waitUntil("the toast", () -> str(R.string.common_joined_group).equals(toast()));

        // On the closed Youth group the same button stores a groupNonMembers entry with status
        // REQUESTED_ACCESS instead, and no membership, which is checked at the end.
        row(discover, "Youth committee").findViewById(R.id.join_button).performClick();
        waitUntil("the request", () -> store().first("groupNonMembers", n -> YOUTH.equals(n.path("group_id").asText())
                && MARK.equals(n.path("membership_id").asText()) && "REQUESTED_ACCESS".equals(n.path("status").asText())) != null);
        waitUntil("the toast", () -> str(R.string.groups_request_submitted).equals(toast()));
        assertFalse(isMember(YOUTH, MARK));
    }

    @Test
    public void searchFindsGroupsByName() {
        MainActivity main = signIn(MEMBER);
        View discover = openDiscover(main);
        ((EditText) discover.findViewById(R.id.search_text)).setText("youth");
        // The search replaces the suggestions, so both conditions are awaited together: tennis
        // must drop out and Youth must appear.
        waitUntil("the results", () -> row(discover, "Tuesday morning tennis") == null && row(discover, "Youth committee") != null);
        // In the search results the Youth row's join button is expected to be GONE, not just
        // invisible.
        assertEquals(View.GONE, row(discover, "Youth committee").findViewById(R.id.join_button).getVisibility());
    }

    @Test
    public void aRefusedJoinShowsTheError() {
        MainActivity main = signIn(MEMBER);
        View discover = openDiscover(main);
        // The access is changed in the store after the list is drawn, so the row still offers Join
        // while the backend now refuses it.
        store().get("groups", TENNIS).put("access", "PRIVATE");

        row(discover, "Tuesday morning tennis").findViewById(R.id.join_button).performClick();
        // The error is looked for in the whole window, not in the list.
        View window = main.getWindow().getDecorView();
        waitUntil("the error", () -> withText(window, "You are not allowed to do this.") != null);
        assertFalse(isMember(TENNIS, MARK));
        // After the refusal the row stays in the suggestions.
        assertNotNull(row(discover, "Tuesday morning tennis"));
    }
}
