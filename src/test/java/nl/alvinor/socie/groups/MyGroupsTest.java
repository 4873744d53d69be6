/*
 * UI tests of the my-groups screen with one pending invite to the youth committee. That invite is
 * stored for MARK before sign-in, so the home's badge shows and the list has an invite row. One
 * test accepts the invite and checks the new membership. The other declines after a confirmation
 * and checks that the invite is gone and no membership exists.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.my_groups.GroupInviteView;
import nl.alvinor.socie.module.groups.my_groups.MyGroupsFragment;

/** My groups by kind, and the invitations to accept or decline. */
public class MyGroupsTest extends GroupsAppTest {

    /**
     * Opens the groups home, waits for the my-groups badge that the pending invite brings, and
     * goes on to my groups.
     */
    private static View openMyGroups(MainActivity main) {
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();
        waitUntil("the invites badge", () -> shown(home, R.id.my_groups_badge_view));
        clickText(home, str(R.string.groups_my_groups));
        return screen(main, MyGroupsFragment.class).requireView();
    }

    @Test
    public void acceptingAnInviteJoinsTheGroup() {
        // The invite is stored before sign-in so my groups loads it.
        nonMember(YOUTH, MARK, "INVITED");
        MainActivity main = signIn(MEMBER);
        View myGroups = openMyGroups(main);
        waitUntil("the invite", () -> views(myGroups, GroupInviteView.class).size() == 1);
        // The list is grouped by kind: the teams heading and the member's team are shown next to
        // the invite.
        assertNotNull(withText(myGroups, str(R.string.common_teams)));
        assertNotNull(withText(myGroups, "Men's team 1"));

        views(myGroups, GroupInviteView.class).get(0).findViewById(R.id.accept_button).performClick();
        waitUntil("joining", () -> isMember(YOUTH, MARK));
        waitUntil("the list without the invite", () -> views(myGroups, GroupInviteView.class).isEmpty());
        // The joined toast is checked once, not polled, because joining and the list update have
        // already been waited for.
        assertEquals(str(R.string.common_joined_group), toast());
        // Once joined, the youth committee appears among the member's groups.
        assertNotNull(withText(myGroups, "Youth committee"));
    }

    @Test
    public void decliningAnInviteAsksFirstAndRemovesIt() {
        nonMember(YOUTH, MARK, "INVITED");
        MainActivity main = signIn(MEMBER);
        View myGroups = openMyGroups(main);
        waitUntil("the invite", () -> views(myGroups, GroupInviteView.class).size() == 1);

        // Declining asks first. Until the dialog's decline choice is clicked, the invite record
        // stays in the store.
        views(myGroups, GroupInviteView.class).get(0).findViewById(R.id.cancel_button).performClick();
        idle();
        assertNotNull(store().first("groupNonMembers", n -> MARK.equals(n.path("membership_id").asText())));
        clickText(dialog(), str(R.string.groups_decline_invite));
        waitUntil("the invite gone", () -> store().first("groupNonMembers", n -> MARK.equals(n.path("membership_id").asText())) == null);
        waitUntil("the list without the invite", () -> views(myGroups, GroupInviteView.class).isEmpty());
        assertTrue(!isMember(YOUTH, MARK));
        // After declining, the member has no membership and the youth committee is not listed.
        assertNull(withText(myGroups, "Youth committee"));
    }
}
