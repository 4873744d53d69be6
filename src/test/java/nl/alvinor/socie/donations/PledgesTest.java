/*
 * Tests pledge flows. The pledges list opens a detail activity whose form proposes an amount, and
 * its next button starts a confirm activity. Confirming saves a pledge that the test reads back
 * from the store. A second path goes through the older pledge fragment and its own confirm screen.
 * confirm launches the started confirm intent and checks its result and toast, and pledgeOf2025
 * finds what was saved.
 */
package nl.alvinor.socie.donations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.account.ScreenTest;
import nl.alvinor.socie.act.ActDetailPledge;
import nl.alvinor.socie.act.ActPledgeConfirm;
import nl.alvinor.socie.act.ActPledgeConfirmOld;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;

public class PledgesTest extends ScreenTest {

    /**
     * Finds the first stored pledge with externalReference AU1002 and year "2025". Both submitting
     * tests read the saved pledge through it.
     */
    private static ObjectNode pledgeOf2025() {
        return backend().getStore().first("pledges", p -> "AU1002".equals(p.path("externalReference").asText()) && "2025".equals(p.path("year").asText()));
    }

    /** Confirms the pledge on the confirm screen the app opened, as the member does. */
    private static void confirm(Intent intent) {
        ActPledgeConfirm confirm = launch(intent);
        // The confirm screen shows the member's IBAN, and its button stays disabled until the
        // authorization box is ticked.
        assertEquals("NL91ABNA0417164300", text(confirm.findViewById(android.R.id.content), R.id.iban_text_view));
        assertTrue(!confirm.findViewById(R.id.confirm_button).isEnabled());
        confirm.<android.widget.CheckBox>findViewById(R.id.authorize_check_box).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();
        // Confirming submits and closes the activity. The test waits for it to finish before
        // reading its result code.
        waitUntil("the pledge to be submitted", confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        waitForToast("Thank you for your pledge");
    }

    @Test
    public void pledgeForTheYearWithLastYearsProposal() {
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        tap(main.getSelectedFragment().requireView(), "Pledges");
        FragmentPledges list = shown(main, FragmentPledges.class);
        tap(list.getView(), "Annual pledge");

        // The pledges list starts the detail as its own activity, so the recorded intent is
        // launched to get it.
        ActDetailPledge detail = launch(nextStarted(main));
        View form = detail.findViewById(android.R.id.content);
        waitForText(form, "Your pledge for 2024");
        waitForText(form, "Proposed amount: € 105");
        // The amount field is prefilled with the proposal shown above it, 105.
        assertEquals("105", ((EditText) detail.findViewById(R.id.amount_edit_text)).getText().toString());
        detail.findViewById(R.id.next_button).performClick();

        Intent intent = nextStarted(detail);
        assertEquals(ActPledgeConfirm.class.getName(), intent.getComponent().getClassName());
        confirm(intent);
        ObjectNode pledge = pledgeOf2025();
        // Submitting the untouched form saves the proposed 105 as a monthly direct debit with the
        // member's IBAN.
        assertEquals(105, pledge.path("amount").asInt());
        assertEquals("DIRECT_DEBIT", pledge.path("paymentId").asText());
        assertEquals("MONTHLY", pledge.path("terms").asText());
        assertEquals("NL91ABNA0417164300", pledge.path("iban").asText());
    }

    @Test
    public void pledgeNeedsAValidIban() {
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        tap(main.getSelectedFragment().requireView(), "Pledges");
        tap(shown(main, FragmentPledges.class).getView(), "Annual pledge");
        ActDetailPledge detail = launch(nextStarted(main));
        waitForText(detail.findViewById(android.R.id.content), "Proposed amount");
        EditText iban = detail.findViewById(R.id.iban_edit_text);
        // This IBAN is rejected: the field gets the error and no confirm screen starts.
        iban.setText("NL00BANK0123");
        detail.findViewById(R.id.next_button).performClick();
        assertEquals("Enter a valid IBAN", String.valueOf(iban.getError()));
        assertNull(nextStarted(detail));
    }

    @Test
    public void oldPledgeScreenProposesLastYearAndSubmits() {
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        tap(main.getSelectedFragment().requireView(), "Church pledges");
        FragmentPledge screen = shown(main, FragmentPledge.class);
        waitForText(screen.getView(), "Your pledge for 2024");
        EditText amount = screen.requireView().findViewById(R.id.amount_edit_text);
        // The older screen proposes 100. It is changed to 110, which the saved pledge must carry.
        assertEquals("100", amount.getText().toString());
        amount.setText("110");
        ((RadioButton) waitForText(screen.getView(), "Direct debit")).setChecked(true);
        screen.requireView().findViewById(R.id.next_button).performClick();

        Intent intent = nextStarted(main);
        // The older screen starts its own confirm activity from MainActivity rather than from a
        // detail activity.
        assertEquals(ActPledgeConfirmOld.class.getName(), intent.getComponent().getClassName());
        confirm(intent);
        ObjectNode pledge = pledgeOf2025();
        assertEquals(110, pledge.path("amount").asInt());
        assertEquals("DIRECT_DEBIT", pledge.path("paymentId").asText());
    }
}
