package nl.alvinor.socie.groups;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.MemberRequestView;
import nl.alvinor.socie.module.groups.manage_group.MemberRequestsFragment;

/** Job 37: a group's members, admins and requests to join, as its admin sees them. */
public class GroupMembersTest extends GroupsAppTest {

    private static View openRequests(MainActivity main) {
        ManageGroupFragment manage = ManageGroupTest.openManage(main, "Youth committee");
        clickText(manage.requireView(), str(R.string.groups_member_requests));
        View requests = screen(main, MemberRequestsFragment.class).requireView();
        waitUntil("the request", () -> views(requests, MemberRequestView.class).size() == 1);
        return requests;
    }

    private static View openMembers(MainActivity main) {
        NavigationHelper.navigateUp(main);
        clickText(screen(main, ManageGroupFragment.class).requireView(), str(R.string.common_members));
        View members = screen(main, ManageGroupMembersFragment.class).requireView();
        waitUntil("the members", () -> withText(members, "Lotte Jansen") != null);
        return members;
    }

    private static String role(String membershipId) {
        return store().first("groupMemberships", m -> YOUTH.equals(m.path("group_id").asText())
                && membershipId.equals(m.path("membership_id").asText())).path("role").asText();
    }

    @Test
    public void anAdminAcceptsARequestAndMakesAMemberAdmin() {
        nonMember(YOUTH, MARK, "REQUESTED_ACCESS");
        MainActivity main = signIn(ADMIN);
        View requests = openRequests(main);
        views(requests, MemberRequestView.class).get(0).findViewById(R.id.accept_button).performClick();
        waitUntil("the new member", () -> isMember(YOUTH, MARK));
        waitUntil("the empty list", () -> requests.findViewById(R.id.no_results_text_view).isShown());

        View members = openMembers(main);
        clickText(members, "Lotte Jansen");
        clickText(dialog(), str(R.string.groups_make_admin));
        clickText(dialog(), str(R.string.groups_make_admin));
        waitUntil("the new admin", () -> "admin".equals(role(LOTTE)));
        waitUntil("the message", () -> withText(main.getWindow().getDecorView(), str(R.string.common_added)) != null);
    }

    @Test
    public void anAdminDeclinesARequestAndRemovesAMember() {
        nonMember(YOUTH, SOPHIE, "REQUESTED_ACCESS");
        MainActivity main = signIn(ADMIN);
        View requests = openRequests(main);
        views(requests, MemberRequestView.class).get(0).findViewById(R.id.cancel_button).performClick();
        waitUntil("the request gone", () -> store().all("groupNonMembers").isEmpty());
        waitUntil("the empty list", () -> requests.findViewById(R.id.no_results_text_view).isShown());

        View members = openMembers(main);
        clickText(members, "Lotte Jansen");
        clickText(dialog(), str(R.string.groups_remove_member));
        clickText(dialog(), str(R.string.groups_remove_member));
        waitUntil("the member gone", () -> !isMember(YOUTH, LOTTE));
        waitUntil("the list without her", () -> withText(members, "Lotte Jansen") == null);
    }
}
