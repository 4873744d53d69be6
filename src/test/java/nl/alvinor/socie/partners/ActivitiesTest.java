/*
 * UI tests that sign in as a member or an admin, open the activities screens and act on them
 * through taps, clicks and dialogs. Each test checks the views and also the records that the app's
 * calls leave in backend()'s store. Screens load and save asynchronously, so every check that
 * follows an action waits with waitUntil or waitForText rather than asserting at once. The member
 * writes the category and comment on an attendance record, and the trainer writes a separate
 * trainerCategory on the same collection, so the two kinds of test do not overwrite each other's
 * fields.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;

import stub.backend.Json;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited.activities.detail.ActivityFragment;
import nl.alvinor.socie.module.allunited.activities.detail.AttendanceView;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesFragment;
import nl.alvinor.socie.module.allunited.activities.list.ActivityView;
import nl.alvinor.socie.module.allunited.activities.trainerenterattendance.EnterAttendanceView;

/** The activities list with the member's presence, the activity and the trainer's attendance list. */
public class ActivitiesTest extends PartnerScreens {

    /**
     * Key of the allUnitedAttendance record that both the member's presence and the trainer's
     * present mark are written to; memberReportsPresence and trainerHandsInAttendanceList each
     * read it back from the store.
     */
    private static final String MARKS_ATTENDANCE = "5c2dff000000000000000002";

    /**
     * Opens the module by its type key and waits for a known activity name, so callers get a list
     * that has finished loading rather than one still fetching.
     */
    private static View openActivities(MainActivity main, String shows) {
        openModule(main, "ALLUNITED_ACTIVITIES");
        View list = shown(main, ActivitiesFragment.class).getView();
        waitForText(list, shows);
        return list;
    }

    @Test
    public void memberReportsPresence() {
        MainActivity main = signIn(MEMBER);
        View list = openActivities(main, "Youth training");
        // members see no attendance counts, those are for trainers
        assertNull(findText(list, "Enter attendance list"));
        // The presence sheet is the latest dialog; the choice and the comment are both set before
        // confirm, which sends them together.
        tap(list, "Presence");
        Dialog sheet = dialog();
        click(sheet.findViewById(R.id.present_button));
        ((EditText) sheet.findViewById(R.id.comment_edit_text)).setText("A bit late");
        click(sheet.findViewById(R.id.confirm_button));
        // Waiting for the sheet to close puts the store read after the save has finished.
        waitUntil("the sheet to close", () -> !sheet.isShowing());

        ObjectNode attendance = backend().getStore().get("allUnitedAttendance", MARKS_ATTENDANCE);
        assertEquals("PRESENT", attendance.path("category").asText());
        assertEquals("A bit late", attendance.path("comment").asText());

        // Reopening loads the list again, so the Present label shows the saved category after a
        // fresh load, not only the sheet's local choice.
        openActivities(main, "Youth training");
        waitForText(main.getSelectedFragment().getView(), "Present");
    }

    @Test
    public void startedActivityTakesNoMorePresence() {
        // Begins an hour before now and ends an hour after, so the activity is running at whatever
        // moment the test runs.
        Instant now = Instant.now();
        ObjectNode started = Json.obj().put("community_id", "5c2d10000000000000000001").put("module_id", "5c2d40000000000000000018")
                .put("name", "Started training").put("type", "TRAINING").put("typeColor", "#2E7D32").put("typeText", "Training").put("functionId", "TR-NOW")
                .put("beginDate", now.minus(Duration.ofHours(1)).toString()).put("endDate", now.plus(Duration.ofHours(1)).toString());
        // The inserted node's _id is read back after insert and used as activity_id, which links
        // the member's attendance to this new activity.
        backend().getStore().insert("allUnitedActivities", started);
        backend().getStore().insert("allUnitedAttendance", Json.obj().put("activity_id", started.path("_id").asText())
                .put("externalReference", "AU1002").put("role", "ATTENDANT"));

        MainActivity main = signIn(MEMBER);
        View list = openActivities(main, "Started training");
        // Tapping presence on a running activity must give a toast and open no dialog at all.
        click(rowOf(list, "Started training", ActivityView.class).findViewById(R.id.presence_button));
        assertEquals("Registration closed", toastText());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void trainerOpensAnAttendeesDetails() {
        MainActivity main = signIn(ADMIN);
        // The trainer reaches the list through the menu's Training entry rather than through
        // openModule.
        tap(openMenu(main).findViewById(R.id.others_menu_view_group), "Training");
        View list = shown(main, ActivitiesFragment.class).getView();
        click(rowOf(list, "Youth training", ActivityView.class));

        View activity = shown(main, ActivityFragment.class).getView();
        // an attendee has no trainer info: the sheet still opens, with nothing on the general page
        click(rowOf(activity.findViewById(R.id.attendants_list_widget), "Lotte Jansen", AttendanceView.class));
        View sheet = dialog().getWindow().getDecorView();
        waitForText(sheet, main.getString(R.string.common_general) + " (0)");
    }

    @Test
    public void trainerHandsInAttendanceList() {
        MainActivity main = signIn(ADMIN);
        View list = openActivities(main, "Youth training");
        View row = rowOf(list, "Youth training", ActivityView.class);
        // The admin's row shows counts from the seeded records: one present and two maybe.
        assertEquals("1", text(row, R.id.attendance_present_count_text_view));
        assertEquals("2", text(row, R.id.attendance_maybe_count_text_view));
        // For a trainer the same button opens the activity screen with the attendance sheet shown
        // over it.
        click(row.findViewById(R.id.presence_button));

        View activity = shown(main, ActivityFragment.class).getView();
        // the attendee rows, with no empty state over them
        waitForText(activity.findViewById(R.id.attendants_list_widget), "Mark Jansen");
        assertNull(findText(activity, main.getString(R.string.common_status_no_results)));
        View sheet = dialog().getWindow().getDecorView();
        // One attendee is marked present and one absent, so the hand-in summary can be checked
        // exactly.
        click(rowOf(sheet, "Mark Jansen", EnterAttendanceView.class).findViewById(R.id.present_button));
        click(rowOf(sheet, "Lotte Jansen", EnterAttendanceView.class).findViewById(R.id.absent_button));
        tap(sheet, "Hand in");
        Dialog handIn = dialog();
        // The summary counts only the marks made in this sheet: one present, one absent.
        assertEquals("1 present", text(handIn.getWindow().getDecorView(), R.id.present_count_text_view));
        assertEquals("1 absent", text(handIn.getWindow().getDecorView(), R.id.absent_count_text_view));
        click(handIn.findViewById(R.id.hand_in_button));

        // trainerCategory is kept apart from the member's own category, so this checks the
        // trainer's mark and not what memberReportsPresence stored.
        waitUntil("the list to be handed in", () -> "PRESENT".equals(backend().getStore().get("allUnitedAttendance", MARKS_ATTENDANCE).path("trainerCategory").asText()));
        // The second attendee's record is read only after the first has been handed in, so both
        // are checked after the same save.
        assertEquals("ABSENT", backend().getStore().get("allUnitedAttendance", "5c2dff000000000000000003").path("trainerCategory").asText());
    }
}
