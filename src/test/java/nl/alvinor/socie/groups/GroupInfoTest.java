/*
 * Tests a group's info page (GroupFragment) as MARK: joining an open group, asking to join a
 * closed one and withdrawing the request, and taking up an invite. openInfo reaches the page
 * through Discover, the group's timeline and the timeline's header, waiting on each screen before
 * tapping. The invite test instead puts an INVITED groupNonMembers entry in the store before
 * signing in and arrives through My groups. Each test checks the page's buttons and the stored
 * membership or request against each other.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.groups.my_groups.GroupInviteView;
import nl.alvinor.socie.module.groups.my_groups.MyGroupsFragment;
import nl.alvinor.socie.module.members.GroupFragment;

/** A group's info page, where outsiders join, ask to join or take up an invite. */
public class GroupInfoTest extends GroupsAppTest {

    /** Discover, the group's row, its timeline, then the info behind the timeline's header. */
    private static View openInfo(MainActivity main, String name) {
        main.openModule(GROUPS_MODULE);
        clickText(screen(main, GroupsModuleFragment.class).requireView(), str(R.string.groups_discover));
        clickText(screen(main, DiscoverGroupsFragment.class).requireView(), name);
        View timeline = screen(main, GroupTimelineFragment.class).requireView();
        // The header is a row of the timeline's recycler view, so its name showing there means the
        // header is bound and can be tapped.
        waitUntil("the header", () -> withText(timeline.findViewById(R.id.recycler_view), name) != null);
        timeline.findViewById(R.id.header_view_group).performClick();
        View info = screen(main, GroupFragment.class).requireView();
        // The name alone is not enough: the loading animation must also be gone before the buttons
        // reflect the group's state.
        waitUntil("the group", () -> withText(info, name) != null && !shown(info, R.id.loading_animation_view_group));
        return info;
    }

    @Test
    public void anOutsiderJoinsAnOpenGroup() {
        MainActivity main = signIn(MEMBER);
        View info = openInfo(main, "Tuesday morning tennis");
        assertNotNull(withText(info, "Social tennis every Tuesday from 9:00. Everyone is welcome."));
        // Before joining, only the join button may show.
        assertFalse(shown(info, R.id.group_leave_button));

        info.findViewById(R.id.group_join_button).performClick();
        waitUntil("joining", () -> isMember(TENNIS, MARK));
        // Once the membership is stored, the leave button takes the place of the join button.
        waitUntil("the leave button", () -> shown(info, R.id.group_leave_button));
        assertFalse(shown(info, R.id.group_join_button));
    }

    @Test
    public void aClosedGroupTakesARequestThatCanBeWithdrawn() {
        MainActivity main = signIn(MEMBER);
        View info = openInfo(main, "Youth committee");

        // On a closed group the same join button files a request, which shows as a withdraw button
        // in place of Join.
        info.findViewById(R.id.group_join_button).performClick();
        waitUntil("the withdraw button", () -> shown(info, R.id.cancel_request_button));
        assertFalse(isMember(YOUTH, MARK));
        assertFalse(shown(info, R.id.group_join_button));

        info.findViewById(R.id.cancel_request_button).performClick();
        waitUntil("the join button again", () -> shown(info, R.id.group_join_button));
        assertFalse(shown(info, R.id.cancel_request_button));
        // Withdrawing deletes the request: no groupNonMembers entry for MARK may remain, in any
        // group.
        assertFalse(store().all("groupNonMembers").stream().anyMatch(n -> MARK.equals(n.path("membership_id").asText())));
    }

    @Test
    public void anInviteLetsTheMemberIntoAClosedGroup() {
        // A group id from the seed data; the invite is stored before signing in, so the badge and
        // the My groups list can include it.
        String district = "5c2d60000000000000000005";
        nonMember(district, MARK, "INVITED");
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();
        // The My groups badge is expected to show for a pending invite, so waiting for it means
        // the invite has loaded.
        waitUntil("the invites badge", () -> shown(home, R.id.my_groups_badge_view));
        clickText(home, str(R.string.groups_my_groups));
        View myGroups = screen(main, MyGroupsFragment.class).requireView();
        // Exactly one invite row is expected, the one stored above.
        waitUntil("the invite", () -> views(myGroups, GroupInviteView.class).size() == 1);
        views(myGroups, GroupInviteView.class).get(0).performClick();

        // a group without a timeline opens on its info page
        View info = screen(main, GroupFragment.class).requireView();
        // The invited view must show and loading must be over; the join button then accepts the
        // invite.
        waitUntil("the invitation", () -> shown(info, R.id.you_are_invited_view_group) && !shown(info, R.id.loading_animation_view_group));
        info.findViewById(R.id.group_join_button).performClick();
        waitUntil("joining", () -> isMember(district, MARK));
    }
}
