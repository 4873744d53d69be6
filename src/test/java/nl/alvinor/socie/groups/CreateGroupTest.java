/*
 * Drives creating a group as ADMIN: it opens the Groups module, starts creation from the toolbar
 * menu and a follow-up dialog, then works through the sheet tagged CREATE_GROUP by typing a name,
 * skipping the image and picking the first colour. It then checks the stub store for the new
 * group's colour and for ANNA's membership, and waits for the timeline title and a success dialog.
 * The sheet's view is captured once and searched again at each later step, so every step is
 * expected to render inside that same sheet.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;

/** A new group in three steps (name, image, colour) opens on its timeline. */
public class CreateGroupTest extends GroupsAppTest {

    @Test
    public void createsAGroupAndOpensIt() {
        MainActivity main = signIn(ADMIN);
        main.openModule(GROUPS_MODULE);
        GroupsModuleFragment home = screen(main, GroupsModuleFragment.class);
        clickMenu(home.requireView(), R.id.create_group_menu_item);
        clickText(dialog(), str(R.string.groups_create_group));
        // sheet() returns null until the child fragment exists, so it is checked before its view
        // is searched; waiting for the name field also means the first step's layout is bound
        // before the view is captured.
        waitUntil("the name step", () -> sheet(home, "CREATE_GROUP") != null && sheet(home, "CREATE_GROUP").findViewById(R.id.group_name_edit_text) != null);
        View flow = sheet(home, "CREATE_GROUP");

        View continueButton = flow.findViewById(R.id.continue_button);
        // The check runs before any text is typed, so it tests that Continue starts disabled while
        // the name is empty.
        assertFalse("no name, no next step", continueButton.isEnabled());
        ((EditText) flow.findViewById(R.id.group_name_edit_text)).setText("Padel group");
        continueButton.performClick();
        clickText(flow, str(R.string.common_skip));
        waitUntil("the colour step", () -> flow.findViewById(R.id.group_color_view) != null);
        ((ViewGroup) flow.findViewById(R.id.color_grid)).getChildAt(0).performClick();
        flow.findViewById(R.id.create_group_button).performClick();

        GroupTimelineFragment timeline = screen(main, GroupTimelineFragment.class);
        ObjectNode group = store().first("groups", g -> "Padel group".equals(g.path("name").asText()));
        assertEquals("#D32F2F", group.path("color").asText());
        // isMember looks in groupMemberships, so creating the group must also store a membership
        // for ANNA.
        assertTrue(isMember(group.path("_id").asText(), ANNA));
        waitUntil("the title", () -> withText(timeline.requireView(), "Padel group") != null);
        waitUntil("the success message", () -> withText(dialog(), str(R.string.groups_group_created_success)) != null);
    }
}
