/*
 * Robolectric tests for the events screens. Each test signs in a seeded account and drives the
 * real screens through clicks, menu actions and dialog buttons. It then checks either the texts on
 * screen or the records in the stub backend's store. Every check follows a waitUntil or
 * waitForText, so it runs only after the asynchronous answers have reached the screen. The tests
 * depend on the seeded ids and titles in that store, such as the event titles they wait for.
 */
package nl.alvinor.socie.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.events.EventFragment;
import nl.alvinor.socie.module.events.FragmentEvents;
import nl.alvinor.socie.module.events.MyEventsFragment;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;
import nl.alvinor.socie.module.events.presence.FragmentEventPresence;
import nl.alvinor.socie.module.notifications.NotificationFragment;
import nl.alvinor.socie.module.overview.ReportPresenceFragment;

public class EventsTest extends EventsAppTest {

    /**
     * Returns what the store's first call yields for an eventRegistrations record whose event_id
     * and membership_id both equal the arguments. Jackson's path().asText() turns a missing field
     * into an empty string, so a record lacking either field cannot match a non-empty id.
     */
    private static ObjectNode registration(String eventId, String membershipId) {
        return backend().getStore().first("eventRegistrations",
                r -> eventId.equals(r.path("event_id").asText()) && membershipId.equals(r.path("membership_id").asText()));
    }

    @Test
    public void calendarTabShowsThisWeekAndOpensAnEvent() {
        MainActivity main = signIn(MEMBER);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(1);
        // The bottom navigation item with id 1 switches to the calendar, and the fragment switch
        // happens later, so the view is read only after the wait.
        waitUntil("the calendar", () -> shown(main) instanceof FragmentEvents);
        View calendar = shown(main).requireView();
        clickText(calendar, "Open courts");
        waitUntil("the event", () -> shown(main) instanceof EventFragment);
        View event = shown(main).requireView();
        // Waiting for a detail text makes sure the event has loaded before its name field is read.
        waitForText(event, "All courts");
        assertEquals("Open courts", text(event, R.id.text_name));
    }

    @Test
    public void monthPickerJumpsToThePickedWeek() {
        MainActivity main = signIn(MEMBER);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(1);
        waitUntil("the calendar", () -> shown(main) instanceof FragmentEvents);
        View calendar = shown(main).requireView();
        waitForText(calendar, "Open courts");
        ((Toolbar) calendar.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_show_month_picker, 0);
        // Running the main looper lets the month picker sheet appear, so that getLatestDialog
        // returns it.
        shadowOf(Looper.getMainLooper()).idle();

        // the youth training day is 12 days ahead, in a later week and maybe the next month
        DateTime day = DateTime.now().plusDays(12);
        // The months pager keeps the current month at MONTHS_NOW_POSITION. Both dates are moved to
        // the first of their month so that monthsBetween counts calendar months. For example, on
        // the 25th the target is the 7th of next month: without the move the gap is under a month
        // and gives 0, with it the result is 1.
        int position = BottomSheetMonthPicker.MONTHS_NOW_POSITION
                + Months.monthsBetween(DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay(), day.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewPager2) picker.findViewById(R.id.pager_months)).setCurrentItem(position, false);
        texts(picker.getWindow().getDecorView());
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, which here
        // is the position, so this finds the picked month's page.
        View month = main.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
        // dayCell returns the first matching cell in depth-first order; if none matches it returns
        // null and the click fails.
        dayCell(month, String.valueOf(day.getDayOfMonth())).performClick();
        waitForText(calendar, "Youth training day");
    }

    /**
     * Searches the view tree depth first for a WidgetMonthPickerDay whose day text equals day, and
     * returns null when there is none. It does not search below a matching cell.
     */
    private static View dayCell(View view, String day) {
        if (view instanceof WidgetMonthPickerDay && day.equals(text(view, R.id.day_text_view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void adminRemovesAnEvent() {
        MainActivity main = signIn(ADMIN);
        Fragment event = openEvent(main, "5c2d70000000000000000003");
        waitForText(event.requireView(), "Court maintenance");
        ((Toolbar) event.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more_menu_item, 0);
        // Idling shows the overflow dialog before the next line reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove");
        // The first Remove is the menu option. Idling lets the confirmation dialog it opens become
        // the latest dialog, whose own Remove button is pressed next.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove");
        // Success is judged by the event being gone from the store; the screen is then expected to
        // leave the event fragment.
        waitUntil("the event removed", () -> backend().getStore().get("events", "5c2d70000000000000000003") == null);
        waitUntil("back from the removed event", () -> !(shown(main) instanceof EventFragment));
    }

    @Test
    public void memberRegistersHimselfAndHisDaughter() {
        String training = "5c2d70000000000000000010";
        MainActivity main = signIn(MEMBER);
        View event = openEvent(main, training).requireView();
        waitForText(event, "Weekly evening training");
        // the strip of the series' dates shows its dates, with no empty state over them
        View dates = event.findViewById(R.id.repetitions_list);
        waitUntil("the series' dates", () -> dates.getVisibility() == View.VISIBLE);
        // Once the strip is visible, none of its texts may be the no-results message.
        assertFalse(texts(dates).contains(main.getString(R.string.common_status_no_results)));
        event.findViewById(R.id.button_report_presence).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_present).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();
        // The store is read only after the sheet closes, which this test treats as the answer
        // having been sent.
        waitUntil("the sheet to close", () -> !sheet.isShowing());
        assertEquals("PRESENT", registration(training, MARK).path("category").asText());

        // from the family list he answers for his daughter too
        View family = event.findViewById(R.id.widget_family_presence);
        waitForText(family, "Lotte");
        family.findViewById(R.id.button).performClick();
        Dialog lotteSheet = ShadowDialog.getLatestDialog();
        // The identity check makes sure a new sheet opened for the daughter, instead of the
        // earlier, closed one being reused.
        assertTrue(lotteSheet != sheet);
        lotteSheet.findViewById(R.id.button_absent).performClick();
        lotteSheet.findViewById(R.id.confirm_button).performClick();
        waitUntil("Lotte's sheet to close", () -> !lotteSheet.isShowing());
        assertEquals("ABSENT", registration(training, LOTTE).path("category").asText());
    }

    @Test
    public void seriesSheetStaysOpenWhenThePhoneTurns() {
        MainActivity main = signIn(MEMBER);
        View event = openEvent(main, "5c2d70000000000000000010").requireView();
        View dates = event.findViewById(R.id.repetitions_list);
        waitUntil("the series' dates", () -> texts(dates).contains("Show all"));
        clickText(dates, "Show all");
        Dialog before = ShadowDialog.getLatestDialog();
        waitForText(before.getWindow().getDecorView(), "Recurrences");

        // the phone turns: Android builds the screen and its sheet anew from their saved state
        ShadowChoreographer.setPaused(false);
        main.recreate();
        // The sheet must be a different Dialog instance and must be showing, which shows that it
        // was rebuilt and not kept.
        waitUntil("the sheet anew", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowChoreographer.setPaused(true);
        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Weekly evening training");
    }

    @Test
    public void guestCannotRegister() {
        MainActivity main = signIn("guest@example.club");
        View event = openEvent(main, YOUTH_TRAINING_DAY).requireView();
        waitForText(event, "Courts 9-12");
        // For this account both the registration button and the presence summary are GONE.
        assertEquals(View.GONE, event.findViewById(R.id.button_report_presence).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.view_presence).getVisibility());
    }

    @Test
    public void attendanceListShowsWhoComes() {
        MainActivity main = signIn(MEMBER);
        View event = openEvent(main, "5c2d70000000000000000001").requireView();
        waitForText(event, "Club night");
        event.findViewById(R.id.button_count_1).performClick();
        waitUntil("the attendance list", () -> shown(main) instanceof FragmentEventPresence);
        View list = shown(main).requireView();
        // Waiting for the present count makes sure the list has loaded before all its texts are
        // collected.
        waitForText(list, "Present (2)");
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("Anna de Vries") && texts.contains("Mark Jansen"));
    }

    @Test
    public void openRegistrationsListFromTheOverview() {
        MainActivity main = signIn(MEMBER);
        View overview = shown(main).requireView();
        RecyclerView widgets = overview.findViewById(R.id.widgets_recycler_view);
        // More than three widgets must be bound before the overview holds the widget text that is
        // clicked next.
        waitUntil("the widgets", () -> widgets.getAdapter().getItemCount() > 3);
        clickText(overview, "Events waiting for your answer");
        waitUntil("the registrations", () -> shown(main) instanceof ReportPresenceFragment);
        View list = shown(main).requireView();
        waitForText(list, "Youth training day");
        // Club night must be absent here; the next test finds it under Done.
        assertTrue(texts(list).toString(), !texts(list).contains("Club night"));
    }

    @Test
    public void registrationReminderListsToDoAndDone() {
        MainActivity main = signIn(MEMBER);
        NavigationHelper.navigate(main, R.id.report_presence_fragment);
        waitUntil("the registrations", () -> shown(main) instanceof ReportPresenceFragment);
        View list = shown(main).requireView();
        waitForText(list, "Club night");
        List<String> texts = texts(list);
        int toDo = texts.indexOf("To do"), youth = texts.indexOf("Youth training day"), done = texts.indexOf("Done"), club = texts.indexOf("Club night");
        assertTrue(texts.toString(), 0 <= toDo && toDo < youth && youth < done && done < club);
    }

    @Test
    public void leavingTheRegistrationListBeforeItLoads() {
        // the reminder names no event, so it opens the list
        ((ObjectNode) backend().getStore().get("notifications", "5c2de0000000000000000002").path("objectReference")).remove("event_id");
        MainActivity main = signIn(MEMBER);
        clickText(openMenu(main), "Notifications");
        clickText(shown(main).requireView(), "Reminder: Club night");
        View open = shown(main).requireView().findViewById(R.id.open_button);
        // a slow server: the list's answer comes after the user went back
        synchronized (backend().getStore()) {
            open.performClick();
            waitUntil("the registrations", () -> shown(main) instanceof ReportPresenceFragment);
            Fragment list = shown(main);
            main.onBackPressed();
            // A null context shows the list fragment has been detached.
            waitUntil("the list closed", () -> list.getContext() == null);
        }
        // Once OkHttp's dispatcher has no running calls, the late answer has arrived. The
        // notifications screen must still be shown afterwards.
        waitUntil("the list's answer", () -> ApiClient.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertTrue(shown(main) instanceof NotificationFragment);
    }

    @Test
    public void myEventsListsUpcomingAndPastEvents() {
        MainActivity main = signIn(MEMBER);
        NavigationHelper.navigate(main, R.id.my_events_fragment);
        waitUntil("my events", () -> shown(main) instanceof MyEventsFragment);
        View screen = shown(main).requireView();
        waitForText(screen, "Club night");
        assertTrue(!texts(screen).contains("Season opening"));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.events_period_menu_item, 0);
        waitForText(screen, "Season opening");
        assertTrue(!texts(screen).contains("Club night"));
    }
}
