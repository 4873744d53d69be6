/*
 * Tests running the Youth committee as ADMIN: accepting or declining a request to join, making a
 * member admin or removing them, and searching a large member list. openRequests reaches the
 * requests screen through ManageGroupTest.openManage and waits for exactly one request row, so
 * each test that uses it stores exactly one groupNonMembers entry before signing in. openMembers
 * then goes up to the manage screen and opens the members list, so it must be called while the
 * requests screen is on top. role reads a member's role straight from the stub store.
 */
package nl.alvinor.socie.groups;

import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.groups.manage_group.GroupMembersSearchFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.MemberRequestView;
import nl.alvinor.socie.module.groups.manage_group.MemberRequestsFragment;

/** A group's members, admins and requests to join, as its admin sees them. */
public class GroupMembersTest extends GroupsAppTest {

    /**
     * The wait needs exactly one request row; with none or several stored it never matches.
     */
    private static View openRequests(MainActivity main) {
        ManageGroupFragment manage = ManageGroupTest.openManage(main, "Youth committee");
        clickText(manage.requireView(), str(R.string.groups_member_requests));
        View requests = screen(main, MemberRequestsFragment.class).requireView();
        waitUntil("the request", () -> views(requests, MemberRequestView.class).size() == 1);
        return requests;
    }

    private static View openMembers(MainActivity main) {
        // navigateUp leaves the requests screen for the manage screen it was opened from.
        NavigationHelper.navigateUp(main);
        clickText(screen(main, ManageGroupFragment.class).requireView(), str(R.string.common_members));
        View members = screen(main, ManageGroupMembersFragment.class).requireView();
        waitUntil("the members", () -> withText(members, "Lotte Jansen") != null);
        return members;
    }

    /**
     * Finds the Youth membership with that id and returns its role text, which should read "admin"
     * after a promotion.
     */
    private static String role(String membershipId) {
        return store().first("groupMemberships", m -> YOUTH.equals(m.path("group_id").asText())
                && membershipId.equals(m.path("membership_id").asText())).path("role").asText();
    }

    @Test
    public void anAdminAcceptsARequestAndMakesAMemberAdmin() {
        nonMember(YOUTH, MARK, "REQUESTED_ACCESS");
        MainActivity main = signIn(ADMIN);
        View requests = openRequests(main);
        // Accepting turns MARK's request into a membership, and the list then shows its empty
        // text.
        views(requests, MemberRequestView.class).get(0).findViewById(R.id.accept_button).performClick();
        waitUntil("the new member", () -> isMember(YOUTH, MARK));
        waitUntil("the empty list", () -> shown(requests, R.id.no_results_text_view));

        View members = openMembers(main);
        // Tapping a member opens an action dialog; its action label appears again on a
        // confirmation dialog, so it is clicked twice in the latest dialog.
        clickText(members, "Lotte Jansen");
        clickText(dialog(), str(R.string.groups_make_admin));
        clickText(dialog(), str(R.string.groups_make_admin));
        waitUntil("the new admin", () -> "admin".equals(role(LOTTE)));
        waitUntil("the message", () -> withText(main.getWindow().getDecorView(), str(R.string.common_added)) != null);
    }

    @Test
    public void aGroupOfMoreThanSixCanBeSearched() {
        // Adds five plain memberships to Youth, SOPHIE last, so the group is large enough for the
        // members screen to show its search field.
        for (String id : new String[]{"5c2d30000000000000000006", "5c2d30000000000000000007", "5c2d30000000000000000008", "5c2d30000000000000000009", SOPHIE}) {
            ObjectNode member = new ObjectMapper().createObjectNode();
            member.put("group_id", YOUTH);
            member.put("community_id", "5c2d10000000000000000001");
            member.put("membership_id", id);
            member.put("role", "member");
            store().insert("groupMemberships", member);
        }
        MainActivity main = signIn(ADMIN);
        ManageGroupFragment manage = ManageGroupTest.openManage(main, "Youth committee");
        clickText(manage.requireView(), str(R.string.common_members));
        View members = screen(main, ManageGroupMembersFragment.class).requireView();
        waitUntil("the search field", () -> shown(members, R.id.search_text));
        // Tapping the field opens a separate search screen, where the text is typed.
        members.findViewById(R.id.search_text).performClick();

        View search = screen(main, GroupMembersSearchFragment.class).requireView();
        ((EditText) search.findViewById(R.id.search_text)).setText("Bakker");
        // "Bakker" must find Sophie and leave Lotte out, so the search filters on the member's
        // name.
        waitUntil("the result", () -> withText(search, "Sophie Bakker") != null && withText(search, "Lotte Jansen") == null);
    }

    @Test
    public void anAdminDeclinesARequestAndRemovesAMember() {
        nonMember(YOUTH, SOPHIE, "REQUESTED_ACCESS");
        MainActivity main = signIn(ADMIN);
        View requests = openRequests(main);
        // Declining deletes the request; the collection must end up empty, as this test stored its
        // only entry.
        views(requests, MemberRequestView.class).get(0).findViewById(R.id.cancel_button).performClick();
        waitUntil("the request gone", () -> store().all("groupNonMembers").isEmpty());
        waitUntil("the empty list", () -> shown(requests, R.id.no_results_text_view));

        View members = openMembers(main);
        clickText(members, "Lotte Jansen");
        // As with making someone admin, the first click picks the action and the second confirms
        // it.
        clickText(dialog(), str(R.string.groups_remove_member));
        clickText(dialog(), str(R.string.groups_remove_member));
        waitUntil("the member gone", () -> !isMember(YOUTH, LOTTE));
        // The members list must also drop her, not only the store.
        waitUntil("the list without her", () -> withText(members, "Lotte Jansen") == null);
    }
}
