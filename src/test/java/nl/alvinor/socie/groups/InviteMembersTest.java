/*
 * UI tests of inviting members into the youth committee as an admin. openInvite goes from the
 * group timeline through manage group and its members list to the invite sheet, then searches by
 * surname. row picks a search result by the name it shows. One test sends an invite and looks for
 * the new groupNonMembers record. The other selects a member, unselects them on the selected list
 * and checks that nothing was stored.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.invite_members.MemberCheckBoxView;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMembersFragment;

/** Inviting members to a group. */
public class InviteMembersTest extends GroupsAppTest {

    /**
     * Returns the first member checkbox row whose subtree holds the name, or null while the
     * results have not arrived, which lets waitUntil poll on it.
     */
    private static MemberCheckBoxView row(View list, String name) {
        for (MemberCheckBoxView row : views(list, MemberCheckBoxView.class)) {
            if (withText(row, name) != null) return row;
        }
        return null;
    }

    /** Manage group, members, the invite button; then the Jansens found by search. */
    private static View openInvite(MainActivity main) {
        // Reuses ManageGroupTest's route from the group timeline to manage group.
        ManageGroupFragment manage = ManageGroupTest.openManage(main, "Youth committee");
        clickText(manage.requireView(), str(R.string.common_members));
        ManageGroupMembersFragment members = screen(main, ManageGroupMembersFragment.class);
        // Waiting for a listed member keeps the menu click from running before the members list
        // has loaded.
        waitUntil("the members", () -> withText(members.requireView(), "Lotte Jansen") != null);
        clickMenu(members.requireView(), R.id.invite_members_menu_item);

        // Both the sheet and its search field must exist before the text is set. Otherwise
        // findViewById returns null and the cast below fails.
        waitUntil("the invite sheet", () -> sheet(members, "INVITE_MEMBERS") != null && sheet(members, "INVITE_MEMBERS").findViewById(R.id.search_edit_text) != null);
        View invite = sheet(members, "INVITE_MEMBERS");
        ((EditText) invite.findViewById(R.id.search_edit_text)).setText("Jansen");
        // Both surname matches must be listed: one who can be invited and one already in the
        // group.
        waitUntil("the results", () -> row(invite, "Mark Jansen") != null && row(invite, "Lotte Jansen") != null);
        return invite;
    }

    @Test
    public void anAdminInvitesAMemberFoundBySearch() {
        MainActivity main = signIn(ADMIN);
        View invite = openInvite(main);
        // Lotte is in the group already
        assertFalse(row(invite, "Lotte Jansen").isEnabled());
        assertNotNull(withText(row(invite, "Lotte Jansen"), str(R.string.groups_already_member)));

        // Selecting the row reveals the selected-members group above the invite button.
        row(invite, "Mark Jansen").performClick();
        waitUntil("the selection", () -> shown(invite, R.id.selected_members_view_group));
        invite.findViewById(R.id.invite_button).performClick();
        // The invite shows up in the store as a groupNonMembers record for the youth group and
        // MARK, with status INVITED.
        waitUntil("the invite", () -> store().first("groupNonMembers", n -> YOUTH.equals(n.path("group_id").asText())
                && MARK.equals(n.path("membership_id").asText()) && "INVITED".equals(n.path("status").asText())) != null);
        waitUntil("the toast", () -> str(R.string.groups_invited_members_success).equals(toast()));
    }

    @Test
    public void unselectingOnTheSelectedListDropsTheMember() {
        MainActivity main = signIn(ADMIN);
        View invite = openInvite(main);
        row(invite, "Mark Jansen").performClick();
        waitUntil("the selection", () -> shown(invite, R.id.selected_members_view_group));
        // Clicking the selected-members group opens the list of picks. It is reached through the
        // root view, not through the sheet.
        invite.findViewById(R.id.selected_members_view_group).performClick();

        // The count label reads "1 selected" for the one pick and "0 selected" after that row is
        // clicked again.
        waitUntil("the selected list", () -> withText(invite.getRootView(), "1 selected") != null);
        row(invite.getRootView(), "Mark Jansen").performClick();
        waitUntil("nothing selected", () -> withText(invite.getRootView(), "0 selected") != null);
        // The back chevron is matched by its icon string.
        clickText(invite.getRootView(), str(R.string.fa_chevron_left));
        waitUntil("the search again", () -> row(invite.getRootView(), "Lotte Jansen") != null);
        assertFalse(invite.getRootView().findViewById(R.id.selected_members_view_group).isShown());
        // No invite was sent, so the store must hold no groupNonMembers record at all; this relies
        // on the test starting with none.
        assertTrue(store().all("groupNonMembers").isEmpty());
    }
}
