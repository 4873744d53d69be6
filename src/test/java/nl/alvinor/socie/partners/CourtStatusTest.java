/*
 * Tests the court status widget on the court reservations screen. An admin changes the status
 * through a settings sheet and a following dialog. A member has no settings button and follows the
 * status instead; both outcomes are checked in the store.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;

/** The court status; the admin sets it, members follow it. */
public class CourtStatusTest extends PartnerScreens {

    /**
     * Waits for the open-status text so the widget has loaded before it is returned.
     */
    private static View openStatus(MainActivity main) {
        openModule(main, "ALLUNITED_COURTS_RESERVATIONS");
        View screen = shown(main, CourtsReservationsFragment.class).getView();
        waitForText(screen, "All courts are open.");
        return screen.findViewById(R.id.tennis_court_widget);
    }

    @Test
    public void adminClosesTheCourts() {
        MainActivity main = signIn(ADMIN);
        View widget = openStatus(main);
        click(widget.findViewById(R.id.settings_button));
        View sheet = dialog().getWindow().getDecorView();
        click(sheet.findViewById(R.id.closed_option_widget));
        // right_button leads to a second dialog, and its Save is what writes the status.
        click(sheet.findViewById(R.id.right_button));
        tap(dialog().getWindow().getDecorView(), "Save");

        // The status record is keyed by the same id that the activities tests use as community_id.
        ObjectNode status = backend().getStore().get("courtStatus", "5c2d10000000000000000001");
        waitUntil("the new status", () -> "CLOSED".equals(status.path("status").asText()));
    }

    @Test
    public void memberFollowsButCannotChangeTheStatus() {
        MainActivity main = signIn(MEMBER);
        View widget = openStatus(main);
        // Members have no settings button, only the notifications one.
        assertEquals(View.GONE, widget.findViewById(R.id.settings_button).getVisibility());
        click(widget.findViewById(R.id.notifications_button));
        waitUntil("the answer", () -> "Follow court status".equals(toastText()));
        // The follower record links the COURT_STATUS type to the member's membership id.
        assertNotNull(backend().getStore().first("followers",
                f -> "COURT_STATUS".equals(f.path("type").asText()) && "5c2d30000000000000000002".equals(f.path("membership_id").asText())));
    }
}
