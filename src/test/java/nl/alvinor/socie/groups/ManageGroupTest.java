/*
 * UI tests of an admin's settings for the youth committee, reached through openManage, which other
 * test classes reuse. One test changes who may add posts and renames the group. The other archives
 * the group after a confirmation and undoes it from the timeline. Every change is checked by
 * polling the stored group until the new value appears.
 */
package nl.alvinor.socie.groups;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;

/** An admin's settings of a group. */
public class ManageGroupTest extends GroupsAppTest {

    /**
     * Package-visible so other tests can reach manage group. It opens the named group's timeline
     * and waits for the manage button to show before clicking it.
     */
    static ManageGroupFragment openManage(MainActivity main, String name) {
        View timeline = openTimeline(main, name);
        waitUntil("the manage button", () -> shown(timeline, R.id.manage_group_button));
        timeline.findViewById(R.id.manage_group_button).performClick();
        return screen(main, ManageGroupFragment.class);
    }

    /**
     * Reads canAdd from the preferences of the stored group's MOMENTS module, as text. Returns
     * null when there is no such module, and asText gives "" when that preference is missing.
     */
    private static String postsCanAdd() {
        for (JsonNode module : store().get("groups", YOUTH).path("modules")) {
            if ("MOMENTS".equals(module.path("type").asText())) return module.path("preferences").path("canAdd").asText();
        }
        return null;
    }

    @Test
    public void anAdminChangesWhoMayPostAndTheName() {
        MainActivity main = signIn(ADMIN);
        ManageGroupFragment manage = openManage(main, "Youth committee");
        View view = manage.requireView();

        clickText(view, str(R.string.common_who_can_add_posts));
        View picker = dialog();
        clickText(picker, str(R.string.common_group_admins));
        picker.findViewById(R.id.submit_button).performClick();
        // Submitting the picker stores GROUP_ADMINS as the posts' canAdd, followed by the saved
        // toast.
        waitUntil("the setting saved", () -> "GROUP_ADMINS".equals(postsCanAdd()));
        waitUntil("the toast", () -> str(R.string.common_saved).equals(toast()));

        clickText(view, str(R.string.common_name_and_description));
        waitUntil("the name sheet", () -> sheet(manage, "NAME_DESCRIPTION") != null);
        View sheet = sheet(manage, "NAME_DESCRIPTION");
        ((EditText) sheet.findViewById(R.id.name_edit_text)).setText("Youth board");
        // right_button saves the sheet; the test then polls the stored group name for the new
        // value.
        sheet.findViewById(R.id.right_button).performClick();
        waitUntil("the name saved", () -> "Youth board".equals(store().get("groups", YOUTH).path("name").asText()));
    }

    @Test
    public void archivingAsksFirstAndTheTimelineCanUndoIt() {
        MainActivity main = signIn(ADMIN);
        ManageGroupFragment manage = openManage(main, "Youth committee");
        // The archive button only opens a confirmation dialog; after idle() the state must still
        // be ORIGINAL.
        manage.requireView().findViewById(R.id.archive_group_button).performClick();
        idle();
        assertEquals("ORIGINAL", store().get("groups", YOUTH).path("state").asText());
        // Only the dialog's archive choice sets the state to ARCHIVED.
        clickText(dialog(), str(R.string.groups_archive_group));
        waitUntil("archiving", () -> "ARCHIVED".equals(store().get("groups", YOUTH).path("state").asText()));

        // After archiving, the app shows the group timeline with an undo button. Undoing brings
        // the state back to ORIGINAL and hides the archived view.
        View timeline = screen(main, GroupTimelineFragment.class).requireView();
        waitUntil("the archived banner", () -> shown(timeline, R.id.undo_archiving_button));
        timeline.findViewById(R.id.undo_archiving_button).performClick();
        waitUntil("restoring", () -> "ORIGINAL".equals(store().get("groups", YOUTH).path("state").asText()));
        waitUntil("the banner gone", () -> !shown(timeline, R.id.group_archived_view));
    }
}
