/*
 * Exercises the My Membership screen and the menu actions around membership. It checks which
 * options a member and a guest see, sends requests to leave and to join, removes a guest
 * membership, shares the invite link and lists invoices. The two request flows share sendTicket: a
 * click starts an intent, and nextStarted takes it. sendTicket then launches that ticket form,
 * fills in and sends the message, and finds the filed ticket in the backend store by its body
 * text. The tests then compare the ticket's type and membership id with MARK or GUEST_MEMBERSHIP.
 */
package nl.alvinor.socie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.account.MyMembershipFragment;

public class MembershipTest extends ScreenTest {

    /**
     * Membership of MEMBER, which the unsubscribe ticket must point at.
     */
    private static final String MARK = "5c2d30000000000000000002";
    /**
     * Membership of the guest account: the join request points at it, and removal deletes it from
     * the store.
     */
    private static final String GUEST_MEMBERSHIP = "5c2d30000000000000000004";

    /** Sends the request form the app opened and gives the ticket the stand-in filed. */
    private static ObjectNode sendTicket(Intent form, String message) {
        ActTicketRegister register = launch(form);
        ((EditText) register.findViewById(R.id.message_edit_text)).setText(message);
        register.findViewById(R.id.send_button).performClick();
        // The test waits for the form to close itself and for the confirmation toast before it
        // looks in the store.
        waitUntil("the request to be sent", register::isFinishing);
        waitForToast("Your request was sent");
        // The message text is the only key used to find the ticket, so each test sends a message
        // that no other stored ticket has.
        return backend().getStore().first("tickets", t -> message.equals(t.path("body").asText()));
    }

    @Test
    public void myMembershipShowsMemberOptionsAndUnsubscribes() {
        MainActivity main = signIn(MEMBER);
        MyMembershipFragment membership = AccountTest.openMyMembership(main);
        View view = membership.requireView();
        waitForText(view, "Mark");
        waitForText(view.findViewById(R.id.my_account_option_widget), MEMBER);
        // The four options a member must see. The remove-membership option checked below as GONE
        // is the one the guest test uses.
        for (int shown : new int[]{R.id.edit_profile_option_widget, R.id.edit_privacy_option_widget,
                R.id.notifications_settings_option_widget, R.id.unsubscribe_option_widget}) {
            assertEquals(View.VISIBLE, view.findViewById(shown).getVisibility());
        }
        assertEquals(View.GONE, view.findViewById(R.id.remove_membership_option_widget).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.to_app_management_option_widget).getVisibility());

        view.findViewById(R.id.unsubscribe_option_widget).performClick();
        // The unsubscribe option starts the ticket form rather than acting at once. The form's
        // type extra names the request it files.
        Intent form = nextStarted(main);
        assertEquals("MEMBERSHIP_UNREGISTER", form.getStringExtra("type"));
        ObjectNode ticket = sendTicket(form, "Moving abroad");
        assertNotNull(ticket);
        assertEquals("MEMBERSHIP_UNREGISTER", ticket.path("type").asText());
        // The ticket is linked to the membership, not to the account.
        assertEquals(MARK, ticket.path("ticketMembership_id").asText());
    }

    @Test
    public void guestBecomesMemberByRequest() {
        MainActivity main = signIn("guest@example.club");
        openMenu(main);
        // A guest's menu offers the join request, and the intent it starts must target the ticket
        // form directly.
        tap(main.getSelectedFragment().getView(), "Become a member");
        Intent form = nextStarted(main);
        assertEquals(ActTicketRegister.class.getName(), form.getComponent().getClassName());
        ObjectNode ticket = sendTicket(form, "I would like to join");
        assertEquals("MEMBERSHIP_REGISTER", ticket.path("type").asText());
        assertEquals(GUEST_MEMBERSHIP, ticket.path("ticketMembership_id").asText());
    }

    @Test
    public void guestMayRemoveMembershipButNotUnsubscribe() {
        MainActivity main = signIn("guest@example.club");
        View view = AccountTest.openMyMembership(main).requireView();
        assertEquals(View.GONE, view.findViewById(R.id.unsubscribe_option_widget).getVisibility());
        view.findViewById(R.id.remove_membership_option_widget).performClick();
        // Confirming removal starts the full-screen activity at the my-apps destination and
        // deletes the guest membership from the store.
        tap(lastDialog(), "Remove");
        // peekNextStartedActivity leaves the intent in place, so nextStarted still receives it.
        waitUntil("the app list", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = nextStarted(main);
        assertEquals(FullScreenFragmentActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0 when the extra is missing, so a missing destination fails the
        // comparison.
        assertEquals(R.id.my_apps_fragment, next.getIntExtra("start_destination", 0));
        assertNull(backend().getStore().get("memberships", GUEST_MEMBERSHIP));
    }

    @Test
    public void shareInviteLinkAsTextAndQrCode() {
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        tap(main.getSelectedFragment().getView(), "Invite members");
        View dialog = lastDialog();
        String link = "https://invite.example/EXAMPLECLUB";
        assertEquals(link, text(dialog, R.id.link_text_view));

        dialog.findViewById(R.id.copy_button).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copy button puts the link in the first item of the primary clip.
        assertEquals(link, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        dialog.findViewById(R.id.share_link_button).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent. Its text ends with the link on a line of its
        // own, after any lead-in text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));

        // The QR button opens a second dialog, so lastDialog() now returns that one.
        dialog.findViewById(R.id.show_qr_button).performClick();
        View qr = lastDialog();
        assertEquals("Scan this code to join Example Club", text(qr, R.id.qr_text_view));
        // A drawable on the image only shows that a code was rendered; its content is not checked.
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.qr_image_view)).getDrawable());
    }

    @Test
    public void financialListsInvoicesWithTheirState() {
        MainActivity main = signIn(MEMBER);
        View view = AccountTest.openMyMembership(main).requireView();
        // The option must be visible to MEMBER, and clicking it makes the invoice list the tab's
        // top screen.
        View financial = view.findViewById(R.id.financial_option_widget);
        assertEquals(View.VISIBLE, financial.getVisibility());
        financial.performClick();
        nl.alvinor.socie.module.allunited.financial.FinancialFragment invoices = shown(main, nl.alvinor.socie.module.allunited.financial.FinancialFragment.class);
        waitForText(invoices.getView(), "Membership fee");
        waitForText(invoices.getView(), "2024-0417");
        // Waiting for both "Paid" and "Open" checks that invoices in either state are listed with
        // their state.
        waitForText(invoices.getView(), "Paid");
        waitForText(invoices.getView(), "Open");
    }
}
