package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsFragment;
import nl.alvinor.socie.module.groups.my_groups.MyGroupsFragment;

/** Job 30: the groups home with the member's groups and the posts of those groups. */
public class GroupsHomeTest extends GroupsAppTest {

    @Test
    public void homeShowsMyGroupsAndTheirPosts() {
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();

        waitUntil("the member's groups", () -> withText(home, "Men's team 1") != null);
        assertNotNull(withText(home, "Board"));
        assertNotNull(withText(home, "Volunteers circle"));
        // the post in the member's team; the tennis group's post is not his
        waitUntil("the team's post", () -> withText(home, "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.") != null);
        assertEquals(View.GONE, home.findViewById(R.id.my_groups_badge_view).getVisibility());
    }

    @Test
    public void withoutGroupsHomeLeadsToDiscoverOrToInvites() {
        store().removeWhere("groupMemberships", m -> MARK.equals(m.path("membership_id").asText()));
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();
        waitUntil("the empty view", () -> home.findViewById(R.id.no_groups_view_group).isShown());
        clickText(home, str(R.string.groups_view_groups));
        screen(main, DiscoverGroupsFragment.class);

        nonMember(YOUTH, MARK, "INVITED");
        main.openModule(GROUPS_MODULE);
        View again = screen(main, GroupsModuleFragment.class).requireView();
        clickText(again, str(R.string.groups_view_invites) + " (1)");
        assertTrue(current(main) instanceof MyGroupsFragment);
    }
}
