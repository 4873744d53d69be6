package nl.alvinor.socie.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.invite_members.MemberCheckBoxView;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMembersFragment;

/** Job 38: inviting members to a group. */
public class InviteMembersTest extends GroupsAppTest {

    private static MemberCheckBoxView row(View list, String name) {
        for (MemberCheckBoxView row : views(list, MemberCheckBoxView.class)) {
            if (withText(row, name) != null) return row;
        }
        return null;
    }

    @Test
    public void anAdminInvitesAMemberFoundBySearch() {
        MainActivity main = signIn(ADMIN);
        ManageGroupFragment manage = ManageGroupTest.openManage(main, "Youth committee");
        clickText(manage.requireView(), str(R.string.common_members));
        ManageGroupMembersFragment members = screen(main, ManageGroupMembersFragment.class);
        waitUntil("the members", () -> withText(members.requireView(), "Lotte Jansen") != null);
        clickMenu(members.requireView(), R.id.invite_members_menu_item);

        Fragment sheet = members.getChildFragmentManager().findFragmentByTag("INVITE_MEMBERS");
        waitUntil("the invite sheet", () -> sheet.getView() != null && sheet.requireView().findViewById(R.id.search_edit_text) != null);
        View invite = sheet.requireView();
        ((EditText) invite.findViewById(R.id.search_edit_text)).setText("Jansen");
        waitUntil("the results", () -> row(invite, "Mark Jansen") != null && row(invite, "Lotte Jansen") != null);
        // Lotte is in the group already
        assertFalse(row(invite, "Lotte Jansen").isClickable());
        assertNotNull(withText(row(invite, "Lotte Jansen"), str(R.string.groups_already_member)));

        row(invite, "Mark Jansen").performClick();
        waitUntil("the selection", () -> invite.findViewById(R.id.selected_members_view_group).isShown());
        invite.findViewById(R.id.invite_button).performClick();
        waitUntil("the invite", () -> store().first("groupNonMembers", n -> YOUTH.equals(n.path("group_id").asText())
                && MARK.equals(n.path("membership_id").asText()) && "INVITED".equals(n.path("status").asText())) != null);
        waitUntil("the toast", () -> str(R.string.groups_invited_members_success).equals(toast()));
    }
}
