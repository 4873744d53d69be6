/*
 * Tests of the moment menu for three roles, using moments that addMoment stores before sign-in or
 * moments already in the store. An admin sees remove but not edit on another member's moment and
 * pins it. An owner removes their own moment after a confirmation. A member sees no edit, remove
 * or pin on another's moment and reports it as spam. Each result is checked on screen and in the
 * backend store.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;

public class MomentMenuTest extends MomentsAppTest {

    @Test
    public void adminPinsMomentOfMember() {
        ObjectNode moment = addMoment(DAAN_ID, "Courts closed on Monday");
        MainActivity main = signIn(ADMIN);
        FragmentShareMoment timeline = openTimeline(main);
        View menu = menu(timeline, "Courts closed on Monday");
        assertTrue(texts(menu).contains(main.getString(R.string.common_remove)));
        assertFalse(texts(menu).contains(main.getString(R.string.common_edit)));

        // Pinning is checked in three steps: the isPinned flag on the node addMoment returned, the
        // menu closing, and the pin icon on the moment's row.
        tap(menu, main.getString(R.string.moments_pin_message));
        waitUntil("the pin", () -> moment.path("isPinned").asBoolean());
        waitUntil("the menu to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        focusBack(main);
        // The row is looked up again on each poll, since the list may rebuild it after the pin.
        waitUntil("the pin icon", () -> viewWithText(timeline.getView(), "Courts closed on Monday") != null
                && momentRow(timeline, "Courts closed on Monday").findViewById(R.id.pinned_icon_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ownerRemovesMomentAfterConfirming() {
        ObjectNode moment = addMoment(MEMBER_ID, "Selling my old racket");
        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);
        // The owner gets remove on their own moment, and it asks for confirmation in an
        // AlertDialog first.
        tap(menu(timeline, "Selling my old racket"), main.getString(R.string.common_remove));
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the post to go", () -> !texts(timeline.getView()).contains("Selling my old racket"));
        // The moment is gone from the store under the _id addMoment gave it.
        assertNull(backend().getStore().get("moments", moment.path("_id").asText()));
    }

    @Test
    public void memberReportsPostOfAnother() {
        MainActivity main = signIn(MEMBER);
        FragmentShareMoment timeline = openTimeline(main);
        // The game moment is not the member's, so its menu must lack edit, remove and pin but
        // offer report.
        View menu = menu(timeline, "Anyone up for a game on Thursday evening?");
        List<String> options = texts(menu);
        assertFalse(options.contains(main.getString(R.string.common_edit)));
        assertFalse(options.contains(main.getString(R.string.common_remove)));
        assertFalse(options.contains(main.getString(R.string.moments_pin_message)));
        tap(menu, main.getString(R.string.common_report));

        // Report opens the user report sheet, tagged CREATE_USER_REPORT on the activity's manager.
        BottomSheetUserReport report = shown(main.getSupportFragmentManager(), "CREATE_USER_REPORT");
        // The reason option opens a list dialog, and picking the spam choice is what gives the
        // ticket type CONTENT_SPAM.
        report.requireView().findViewById(R.id.reason_option_view).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ticket_spam));
        // The message field is the edit_text nested inside the message view.
        EditText message = report.requireView().findViewById(R.id.message_edit_text_view).findViewById(R.id.edit_text);
        message.setText("Advertising");
        report.requireView().findViewById(R.id.right_button).performClick();
        waitForText(main, main.getString(R.string.ticket_sent_to_administrator));

        // Once the sent message shows, the ticket is looked up by its body text.
        ObjectNode ticket = backend().getStore().first("tickets", t -> "Advertising".equals(t.path("body").asText()));
        // The ticket has the spam type, the game moment's id and the reporting member's
        // membership.
        assertEquals("CONTENT_SPAM", ticket.path("type").asText());
        assertEquals("5c2d90000000000000000003", ticket.path("moment_id").asText());
        assertEquals(MEMBER_ID, ticket.path("ticketMembership_id").asText());
    }
}
