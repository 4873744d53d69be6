package nl.alvinor.socie.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.events.EventFragment;
import nl.alvinor.socie.module.events.FragmentEvents;
import nl.alvinor.socie.module.events.MyEventsFragment;
import nl.alvinor.socie.module.events.presence.FragmentEventPresence;
import nl.alvinor.socie.module.overview.ReportPresenceFragment;

public class EventsTest extends EventsAppTest {

    private static ObjectNode registration(String eventId, String membershipId) {
        return backend().getStore().first("eventRegistrations",
                r -> eventId.equals(r.path("event_id").asText()) && membershipId.equals(r.path("membership_id").asText()));
    }

    @Test
    public void calendarTabShowsThisWeekAndOpensAnEvent() {
        MainActivity main = signIn(MEMBER);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(1);
        waitUntil("the calendar", () -> shown(main) instanceof FragmentEvents);
        View calendar = shown(main).requireView();
        clickText(calendar, "Open courts");
        waitUntil("the event", () -> shown(main) instanceof EventFragment);
        View event = shown(main).requireView();
        waitForText(event, "All courts");
        assertEquals("Open courts", text(event, R.id.text_name));
    }

    @Test
    public void memberRegistersHimselfAndHisDaughter() {
        MainActivity main = signIn(MEMBER);
        View event = openEvent(main, YOUTH_TRAINING_DAY).requireView();
        waitForText(event, "Youth training day");
        event.findViewById(R.id.button_report_presence).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_present).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();
        waitUntil("the registration", () -> registration(YOUTH_TRAINING_DAY, MARK) != null);
        assertEquals("PRESENT", registration(YOUTH_TRAINING_DAY, MARK).path("category").asText());

        // Lotte is already signed up; her father changes that to absent from the family list
        View family = event.findViewById(R.id.widget_family_presence);
        waitForText(family, "Lotte");
        family.findViewById(R.id.button).performClick();
        Dialog lotteSheet = ShadowDialog.getLatestDialog();
        assertTrue(lotteSheet != sheet);
        lotteSheet.findViewById(R.id.button_absent).performClick();
        lotteSheet.findViewById(R.id.confirm_button).performClick();
        waitUntil("Lotte's answer", () -> "ABSENT".equals(registration(YOUTH_TRAINING_DAY, LOTTE).path("category").asText()));
    }

    @Test
    public void attendanceListShowsWhoComes() {
        MainActivity main = signIn(MEMBER);
        View event = openEvent(main, "5c2d70000000000000000001").requireView();
        waitForText(event, "Club night");
        event.findViewById(R.id.button_count_1).performClick();
        waitUntil("the attendance list", () -> shown(main) instanceof FragmentEventPresence);
        View list = shown(main).requireView();
        waitForText(list, "Present (2)");
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("Anna de Vries") && texts.contains("Mark Jansen"));
    }

    @Test
    public void openRegistrationsListFromTheOverview() {
        MainActivity main = signIn(MEMBER);
        View overview = shown(main).requireView();
        RecyclerView widgets = overview.findViewById(R.id.widgets_recycler_view);
        waitUntil("the widgets", () -> widgets.getAdapter().getItemCount() > 3);
        widgets.scrollToPosition(3);
        clickText(overview, "Events waiting for your answer");
        waitUntil("the registrations", () -> shown(main) instanceof ReportPresenceFragment);
        View list = shown(main).requireView();
        waitForText(list, "Youth training day");
        assertTrue(texts(list).toString(), !texts(list).contains("Club night"));
    }

    @Test
    public void myEventsListsUpcomingAndPastEvents() {
        MainActivity main = signIn(MEMBER);
        NavigationHelper.navigate(main, R.id.my_events_fragment);
        waitUntil("my events", () -> shown(main) instanceof MyEventsFragment);
        View screen = shown(main).requireView();
        waitForText(screen, "Club night");
        assertTrue(!texts(screen).contains("Season opening"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
