/*
 * Robolectric UI tests of the groups module home. Each test signs in, opens the module and then
 * polls the home fragment's view for texts or views. Some tests first change the store returned by
 * store() so the home opens in another state: group adding switched off in the module preferences,
 * or every membership of MARK removed.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsFragment;
import nl.alvinor.socie.module.groups.my_groups.MyGroupsFragment;

/** The groups home with the member's groups and the posts of those groups. */
public class GroupsHomeTest extends GroupsAppTest {

    @Test
    public void homeShowsMyGroupsAndTheirPosts() {
        // withText gives null until the text is on screen, so every check on this view goes
        // through waitUntil rather than a single assert.
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();

        // All three group names must be present in the same poll; their order is not checked.
        waitUntil("the member's groups", () -> withText(home, "Board") != null && withText(home, "Men's team 1") != null
                && withText(home, "Volunteers circle") != null);
        // the post in the member's team; the tennis group's post is not his
        waitUntil("the team's post", () -> withText(home, "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.") != null);
        // No invite is pending here, so the my-groups badge stays hidden; MyGroupsTest waits for
        // that badge to show after it adds an invite.
        assertEquals(View.GONE, home.findViewById(R.id.my_groups_badge_view).getVisibility());
    }

    @Test
    public void whoMayNotAddGroupsPicksAGroupToPostIn() {
        ((ObjectNode) store().get("modules", GROUPS_MODULE).path("preferences")).put("canAddGroups", false);
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        GroupsModuleFragment home = screen(main, GroupsModuleFragment.class);
        waitUntil("the member's groups", () -> withText(home.requireView(), "Board") != null);
        // With canAddGroups false, the create-group menu item opens a dialog for picking the group
        // to post in.
        clickMenu(home.requireView(), R.id.create_group_menu_item);

        View picker = dialog();
        waitUntil("the groups to post in", () -> withText(picker, "Volunteers circle") != null);
        clickText(picker, "Men's team 1");
        // Picking a group opens the new post sheet, which is found by its fragment tag on the
        // activity's manager.
        waitUntil("the new post sheet", () -> main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT") != null);
    }

    @Test
    public void withoutGroupsHomeLeadsToDiscoverOrToInvites() {
        // Deleting every groupMemberships row of MARK leaves the member with no groups, so the
        // home shows its empty view.
        store().removeWhere("groupMemberships", m -> MARK.equals(m.path("membership_id").asText()));
        MainActivity main = signIn(MEMBER);
        main.openModule(GROUPS_MODULE);
        View home = screen(main, GroupsModuleFragment.class).requireView();
        waitUntil("the empty view", () -> shown(home, R.id.no_groups_view_group));
        clickText(home, str(R.string.groups_view_groups));
        // Here screen() is used only to reach the discover screen after the link is clicked.
        screen(main, DiscoverGroupsFragment.class);

        // The invite is added after the first visit, so the module is opened again and the home
        // reloads with an invites link.
        nonMember(YOUTH, MARK, "INVITED");
        main.openModule(GROUPS_MODULE);
        View again = screen(main, GroupsModuleFragment.class).requireView();
        // The link text is the invites string with the pending count in parentheses, here " (1)"
        // for the one invite.
        clickText(again, str(R.string.groups_view_invites) + " (1)");
        screen(main, MyGroupsFragment.class);
    }
}
