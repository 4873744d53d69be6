/*
 * Tests volunteer shifts from their month lists through to registering, taking over and releasing
 * places. openShift works out the month of a shift's stored beginDate, selects that month's tab
 * relative to MONTHS_START_POSITION and taps the shift. place looks up a volunteer by functionId.
 * confirm checks the confirm button's title, presses it and expects the sheet to close with a
 * "Saved" toast. The last test moves the shift dates, scrolls the day list in a short window and
 * reads the sticky header through reflection.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited_shifts.FragmentShifts;
import nl.alvinor.socie.module.allunited_shifts.ShiftFragment;
import nl.alvinor.socie.module.allunited_shifts.widgets.WidgetVolunteer;
import nl.alvinor.socie.widget.HeaderItemDecoration;

import stub.backend.Json;

/** Volunteer (bar) shifts. */
public class ShiftsTest extends PartnerScreens {

    /** Opens the shift from its month's list, tapping the month's tab as the member would. */
    private static View openShift(MainActivity main, String shiftId, String name) {
        openModule(main, "ALLUNITED_SHIFTS");
        View shifts = shown(main, FragmentShifts.class).getView();
        // The month is taken in the system zone, the same one YearMonth.now uses for the current
        // month.
        YearMonth month = YearMonth.from(Instant.parse(backend().getStore().get("allUnitedShifts", shiftId).path("beginDate").asText())
                .atZone(ZoneId.systemDefault()));
        // Signed months from now; for example, a shift in March seen in January gives 2, so the
        // tab at MONTHS_START_POSITION + 2 is selected. A past month gives a negative offset.
        long offset = YearMonth.now().until(month, ChronoUnit.MONTHS);
        ((TabLayout) shifts.findViewById(R.id.tablayout_months)).getTabAt(FragmentShifts.MONTHS_START_POSITION + (int) offset).select();
        tap(shifts, name);
        return shown(main, ShiftFragment.class).getView();
    }

    /** The volunteer of the shift who holds the place (functionId). */
    private static JsonNode place(String shiftId, String functionId) {
        for (JsonNode volunteer : backend().getStore().get("allUnitedShifts", shiftId).path("volunteers")) {
            if (functionId.equals(volunteer.path("functionId").asText())) {
                return volunteer;
            }
        }
        // A missing place fails the test with its function id.
        throw new AssertionError("no place " + functionId);
    }

    private static void confirm(String title) {
        Dialog sheet = dialog();
        // Checking the button text makes sure the expected sheet is being confirmed.
        assertEquals(title, text(sheet.getWindow().getDecorView(), R.id.confirm_button));
        click(sheet.findViewById(R.id.confirm_button));
        waitUntil("the sheet to close", () -> !sheet.isShowing());
        assertEquals("Saved", toastText());
    }

    @Test
    public void memberRegistersForShift() {
        MainActivity main = signIn(MEMBER);
        View shift = openShift(main, "5c2dfd000000000000000001", "Evening bar");
        waitUntil("the register button", () -> shift.findViewById(R.id.button_register).getVisibility() == View.VISIBLE);
        click(shift.findViewById(R.id.button_register));
        confirm("Register");

        JsonNode volunteers = backend().getStore().get("allUnitedShifts", "5c2dfd000000000000000001").path("volunteers");
        // The new volunteer is expected at the end of the stored volunteers array.
        assertEquals("AU1002", volunteers.get(volunteers.size() - 1).path("externalReference").asText());
        windowFocus(main);
        waitForText(shift, "You are registered");
    }

    @Test
    public void memberRegistersOnAnOpenPlace() {
        MainActivity main = signIn(MEMBER);
        tap(openMenu(main), "Bar shifts");
        View shifts = shown(main, FragmentShifts.class).getView();
        YearMonth month = YearMonth.from(Instant.parse(backend().getStore().get("allUnitedShifts", "5c2dfd000000000000000001").path("beginDate").asText())
                .atZone(ZoneId.systemDefault()));
        ((TabLayout) shifts.findViewById(R.id.tablayout_months)).getTabAt(FragmentShifts.MONTHS_START_POSITION + (int) YearMonth.now().until(month, ChronoUnit.MONTHS)).select();
        tap(shifts, "Evening bar");
        View shift = shown(main, ShiftFragment.class).getView();

        // The row showing Open must offer a visible register button.
        View openPlace = rowOf(shift.findViewById(R.id.recycler_volunteers), "Open", WidgetVolunteer.class).findViewById(R.id.button_register);
        assertEquals(View.VISIBLE, openPlace.getVisibility());
        click(openPlace);
        confirm("Register");
        JsonNode volunteers = backend().getStore().get("allUnitedShifts", "5c2dfd000000000000000001").path("volunteers");
        assertEquals("AU1002", volunteers.get(volunteers.size() - 1).path("externalReference").asText());
    }

    @Test
    public void memberTakesOverAndReleasesPlace() {
        MainActivity main = signIn(MEMBER);
        View shift = openShift(main, "5c2dfd000000000000000002", "Saturday bar");
        waitForText(shift, "1 shift released");
        click(rowOf(shift.findViewById(R.id.recycler_released), "Daan Visser", WidgetVolunteer.class).findViewById(R.id.button_register));
        confirm("Take over");
        assertEquals("AU1002", place("5c2dfd000000000000000002", "F-0002").path("externalReference").asText());
        // After taking over, the place holds the member's reference and is no longer marked
        // released.
        assertEquals(false, place("5c2dfd000000000000000002", "F-0002").path("isReleased").asBoolean());

        windowFocus(main);
        tap(shift, "Make available");
        confirm("Make available");
        assertTrue(place("5c2dfd000000000000000002", "F-0002").path("isReleased").asBoolean());
    }

    /** The day header drawn over the top of the list, as the list's next drawing leaves it. */
    private static View stickyHeader(RecyclerView days) {
        // Drawing runs the item decorations, which leaves the current header in the decoration's
        // field. Bitmap.createBitmap rejects a zero width or height, so the list must already be
        // laid out.
        days.draw(new Canvas(Bitmap.createBitmap(days.getWidth(), days.getHeight(), Bitmap.Config.ARGB_8888)));
        try {
            // The header is a private field read by reflection. Only the first
            // HeaderItemDecoration counts, and reflection failures become assertion errors.
            Field header = HeaderItemDecoration.class.getDeclaredField("header");
            header.setAccessible(true);
            for (int i = 0; i < days.getItemDecorationCount(); i++) {
                if (days.getItemDecorationAt(i) instanceof HeaderItemDecoration) {
                    return (View) header.get(days.getItemDecorationAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no day header");
    }

    /** On a phone of ordinary height, where the days do not all fit and the list scrolls. */
    @Test
    @Config(qualifiers = "h320dp")
    public void dayHeaderKeepsNoInformationOfTheDayBefore() {
        // three days of this month with a shift each, none today; the middle day's shift has no general information
        ZonedDateTime day = YearMonth.now().atDay(LocalDate.now().getDayOfMonth() <= 3 ? 4 : 1).atTime(17, 0).atZone(ZoneId.systemDefault());
        String[] shifts = {"5c2dfd000000000000000001", "5c2dfd000000000000000002", "5c2dfd000000000000000003"};
        for (int i = 0; i < shifts.length; i++) {
            // Shift i begins at 17:00 on day + i and ends three hours later.
            backend().getStore().get("allUnitedShifts", shifts[i]).put("beginDate", Json.format(day.plusDays(i).toInstant()))
                    .put("endDate", Json.format(day.plusDays(i).plusHours(3).toInstant()));
        }
        // Only the middle day's shift loses its general information.
        backend().getStore().get("allUnitedShifts", shifts[1]).putNull("generalInfo");
        MainActivity main = signIn(MEMBER);
        tap(openMenu(main), "Bar shifts");
        // rowOf returns the RecyclerView that holds the shift's title, which is the days list.
        RecyclerView days = rowOf(shown(main, FragmentShifts.class).getView(), "Evening bar", RecyclerView.class);

        // scrolled to the first day's shift, the header shows its information; on to the next day, it shows none
        days.scrollBy(0, days.getChildAt(0).getHeight());
        assertEquals("Please be there 15 minutes early.", text(stickyHeader(days), R.id.text_general_information));
        days.scrollBy(0, days.getChildAt(0).getHeight());
        // After the second scroll the header belongs to the middle day, whose information view
        // must be GONE and not left over from the first day.
        assertEquals("the day before's information shown", View.GONE, stickyHeader(days).findViewById(R.id.text_general_information).getVisibility());
    }
}
