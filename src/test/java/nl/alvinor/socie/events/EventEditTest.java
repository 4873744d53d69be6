/*
 * Drives event editing through the calendar's create/edit sheet and checks the saved events in the
 * backend store. Sheets are found by fragment tag in the child fragment manager of the screen that
 * opened them, and dialogs through the latest dialog's window. The main looper is idled after each
 * tap that opens one, so it exists before it is read. A saved repeating series shows up as several
 * stored events with its name, so counts by name show how a series was written or split.
 */
package nl.alvinor.socie.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.events.FragmentEvents;

public class EventEditTest extends EventsAppTest {
    private static final String WEEKLY_TRAINING = "5c2d70000000000000000011";

    /**
     * Every stored event with exactly this name, read from the store.
     */
    private static List<ObjectNode> events(String name) {
        return backend().getStore().where("events", "name", name);
    }

    /**
     * Idles the main looper first so a dialog opened by the last tap is shown, then returns the
     * root view of the latest dialog.
     */
    private static View dialogView() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the calendar tab and its create-event sheet from the toolbar; gives the calendar. */
    private static Fragment openCreateEvent(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(1);
        // Selecting the tab changes the shown screen only after the looper runs, so the test waits
        // until it is the calendar.
        waitUntil("the calendar", () -> shown(main) instanceof FragmentEvents);
        Fragment calendar = shown(main);
        ((Toolbar) calendar.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create_event, 0);
        // The toolbar action adds the create sheet. Idling lets that transaction run before
        // sheet() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    @Test
    public void adminCreatesRepeatingEventWithRegistration() {
        MainActivity main = signIn(ADMIN);
        Fragment calendar = openCreateEvent(main);
        View sheet = sheet(calendar, "CREATE_EDIT_EVENT");

        // without a name the sheet stays and says why
        sheet.findViewById(R.id.right_button).performClick();
        // Saving with an empty name keeps the sheet open and shows this message.
        waitForText(main.getWindow().getDecorView(), "An event needs a name");

        ((EditText) sheet.findViewById(R.id.event_name_edit_text)).setText("Doubles evening");
        sheet.findViewById(R.id.repeat_option_view).performClick();
        // The repeat option opens a dialog, and picking Weekly shows up in the sheet's option
        // text.
        clickText(dialogView(), "Weekly");
        waitForText(sheet, "Weekly");
        sheet.findViewById(R.id.register_option_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Registration settings open as a second sheet. Its switch turns registration on and its
        // right button applies the setting, after which the first sheet is saved.
        View registration = sheet(calendar, "EDIT_EVENT_REGISTRATION");
        registration.findViewById(R.id.registration_enabled_switch).findViewById(R.id.enabled_switch).performClick();
        registration.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.right_button).performClick();

        waitUntil("the sheet to close", () -> calendar.getChildFragmentManager().findFragmentByTag("CREATE_EDIT_EVENT") == null);
        List<ObjectNode> series = events("Doubles evening");
        // A weekly series is saved as more than one event. The first one must carry the weekly
        // repeat and app registration.
        assertTrue("a series: " + series.size(), series.size() > 1);
        assertEquals("WEEKLY", series.get(0).path("repeat").path("type").asText());
        assertEquals("APP", series.get(0).path("registration").path("type").asText());
    }

    @Test
    public void anAllDayEventCannotEndOnADayBeforeItStarts() {
        MainActivity main = signIn(ADMIN);
        Fragment calendar = openCreateEvent(main);
        View sheet = sheet(calendar, "CREATE_EDIT_EVENT");
        ((EditText) sheet.findViewById(R.id.event_name_edit_text)).setText("Clean-up days");
        sheet.findViewById(R.id.event_all_day_switch).findViewById(R.id.enabled_switch).performClick();

        // the end is set to the day before the start
        sheet.findViewById(R.id.end_date_picker_view).findViewById(R.id.date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The end date field opens a date picker, which the test casts to drive it directly.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based like the picker's month argument, so the value passes
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button by hand delivers the date as the user's confirm would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.right_button).performClick();

        // the sheet stays open and says why
        waitForText(main.getWindow().getDecorView(), main.getString(R.string.events_begin_date_error));
        // The sheet is still attached, so nothing was saved.
        assertTrue(calendar.getChildFragmentManager().findFragmentByTag("CREATE_EDIT_EVENT") != null);
    }

    @Test
    public void adminRenamesTheRestOfASeriesButAMemberCannotEdit() {
        MainActivity member = signIn(MEMBER);
        View memberView = openEvent(member, WEEKLY_TRAINING).requireView();
        waitForText(memberView, "Weekly evening training");
        ((Toolbar) memberView.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more_menu_item, 0);
        // A member's more menu offers Duplicate but not Edit.
        List<String> options = texts(dialogView());
        assertTrue(options.toString(), options.contains("Duplicate") && !options.contains("Edit"));

        // Signing in again as admin gives a new activity; the member's screen is not used after
        // this.
        MainActivity main = signIn(ADMIN);
        Fragment event = openEvent(main, WEEKLY_TRAINING);
        waitForText(event.requireView(), "Weekly evening training");
        ((Toolbar) event.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more_menu_item, 0);
        clickText(dialogView(), "Edit");
        View sheet = sheet(event, "CREATE_EDIT_EVENT");
        EditText name = sheet.findViewById(R.id.event_name_edit_text);
        assertEquals("Weekly evening training", name.getText().toString());
        name.setText("Weekly match practice");
        sheet.findViewById(R.id.right_button).performClick();
        // Saving an edit of a repeating event asks which events to change. The choice is made and
        // submitted in that dialog.
        View picker = dialogView();
        clickText(picker, "This and following events");
        picker.findViewById(R.id.submit_button).performClick();

        waitUntil("the sheet to close", () -> event.getChildFragmentManager().findFragmentByTag("CREATE_EDIT_EVENT") == null);
        // Three events from the opened one on get the new name and one keeps the old, so the
        // series was split where it was opened.
        assertEquals(3, events("Weekly match practice").size());
        assertEquals(1, events("Weekly evening training").size());
    }
}
