/*
 * Exercises the donations module end to end: entering an amount for a goal, paying it partly from
 * the member's credit and the rest through the checkout screen, topping up credit, and reading
 * transactions and the yearly overview. The helpers chain together. enterAmount fills the amount
 * sheet, and the donate bar starts the checkout. payerChooses settles the payment at the URL the
 * checkout intent carries, and leaveCheckout feeds the checkout's result back to MainActivity. The
 * store is then read by the checkout intent's payment_id extra, with amounts in cents.
 */
package nl.alvinor.socie.donations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import nl.alvinor.socie.R;
import nl.alvinor.socie.account.ScreenTest;
import nl.alvinor.socie.act.ActCheckout;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.module.donations.DonationFragment;
import nl.alvinor.socie.module.donations.DonationsListFragment;
import nl.alvinor.socie.module.donations.TransactionsListFragment;
import nl.alvinor.socie.module.donations.TransactionsYearOverviewFragment;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetChargeAmount;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetPaymentComplete;
import nl.alvinor.socie.module.donations.widgets.DonationTargetWidget;

public class DonationsTest extends ScreenTest {

    /**
     * Opens the donations list from the menu and waits for a known goal, so callers get a list
     * whose goals have loaded.
     */
    static DonationsListFragment openDonations(MainActivity main) {
        openMenu(main);
        tap(main.getSelectedFragment().getView(), "Donations");
        DonationsListFragment list = shown(main, DonationsListFragment.class);
        waitForText(list.getView(), "New youth court");
        return list;
    }

    /** Enters an amount for the goal through its amount field, as the member types it. */
    static void enterAmount(DonationsListFragment list, String goal, String euros) {
        // The goal's title sits somewhere inside its row. The loop climbs the parents up to the
        // DonationTargetWidget that holds the amount field, and fails on a null parent if the text
        // is not inside one.
        View row = waitForText(list.getView(), goal);
        while (!(row instanceof DonationTargetWidget)) row = (View) row.getParent();
        row.findViewById(R.id.amount_setter).findViewById(R.id.amount_text).performClick();
        // Tapping the amount opens a bottom sheet in the list's parent fragment manager. The typed
        // value is applied by the sheet's charge button.
        BottomSheetChargeAmount sheet = added(list.getParentFragmentManager(), BottomSheetChargeAmount.class);
        ((EditText) sheet.requireView().findViewById(R.id.amount_edit_text)).setText(euros);
        sheet.requireView().findViewById(R.id.charge_btn).performClick();
        // The donate bar appears once an amount is set. Waiting for it keeps the caller's next tap
        // from hitting a hidden view.
        waitUntil("the donate bar", () -> list.requireView().findViewById(R.id.btnDonateContainer).isShown());
    }

    /** The payer finishes (or cancels) the payment on the provider's page, which the stand-in serves. */
    static void payerChooses(Intent checkout, String result) throws IOException {
        // The result word is appended as the last path segment, e.g. "paid". The whole response is
        // read before the test goes on, and try-with-resources closes the stream.
        try (InputStream in = new URL(checkout.getStringExtra("checkoutUrl") + "/" + result).openStream()) {
            in.readAllBytes();
        }
    }

    /** Leaves the checkout screen as the member does and hands its result back to the app. */
    static void leaveCheckout(MainActivity main, Intent checkoutIntent) {
        // The intent MainActivity recorded is launched here as the checkout activity itself.
        ActCheckout checkout = launch(checkoutIntent);
        checkout.onBackPressed();
        waitUntil("the checkout to end", checkout::isFinishing);
        // The checkout's result code is delivered to MainActivity as if the system returned it,
        // with no result data. The main looper is then idled so the app handles it before the next
        // check.
        shadowOf(main).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The checkout the app started since the last look, or null; other started screens are passed over. */
    static Intent checkoutSince(MainActivity main) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Each call takes the next recorded start-for-result and drops it. Screens started before
        // a checkout are passed over and cannot be found again.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (ActCheckout.class.getName().equals(started.intent.getComponent().getClassName())) return started.intent;
        }
        return null;
    }

    static Intent checkoutStarted(MainActivity main) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final variables. The wait stops as soon as a checkout intent is stored there.
        Intent[] checkout = new Intent[1];
        waitUntil("the checkout", () -> (checkout[0] = checkoutSince(main)) != null);
        return checkout[0];
    }

    /** Gives the amount to the goal and pays it in the checkout; gives the checkout's intent. */
    private static Intent giveThroughCheckout(MainActivity main, DonationsListFragment list, String goal, String amount) throws IOException {
        // The steps must run in this order: amount, donate bar, checkout started, payment settled,
        // checkout left. The completion sheet then shows that the app saw the paid result.
        enterAmount(list, goal, amount);
        list.requireView().findViewById(R.id.btnDonateContainer).performClick();
        Intent checkout = checkoutStarted(main);
        payerChooses(checkout, "paid");
        leaveCheckout(main, checkout);
        added(list.getParentFragmentManager(), BottomSheetPaymentComplete.class);
        return checkout;
    }

    @Test
    public void donateToGoalThroughCheckout() throws IOException {
        MainActivity main = signIn(MEMBER);
        DonationsListFragment list = openDonations(main);
        // Only the euro part is matched: "€ 15," covers "€ 15,00" whatever the cents.
        waitForText(list.requireView().findViewById(R.id.donation_credit_amount), "€ 15,");

        Intent checkout = giveThroughCheckout(main, list, "New youth court", "25");

        // the credit (15.00) pays part of the 25.00, iDEAL the rest with the transaction costs
        ObjectNode payment = backend().getStore().get("payments", checkout.getStringExtra("payment_id"));
        assertEquals("PAID", payment.path("status").asText());
        // 2500 cents given minus the 1500 cents of credit leaves 1000 to pay at checkout. The
        // donation itself is booked as a negative 2500.
        assertEquals(1000, payment.path("amount").asInt());
        assertEquals(29, payment.path("transactionCosts").asInt());
        assertEquals(-2500, payment.path("donations").path(0).path("amount").asInt());
    }

    @Test
    public void giftPaidWhollyThroughCheckoutShowsNoCharge() throws IOException {
        // the admin has no credit, so iDEAL pays the whole gift
        MainActivity main = signIn(ADMIN);
        DonationsListFragment list = openDonations(main);
        giveThroughCheckout(main, list, "New youth court", "25");

        tap(list.getView(), "View transactions");
        TransactionsListFragment transactions = shown(main, TransactionsListFragment.class);
        tap(transactions.getView(), "New youth court");
        DonationFragment gift = shown(main, DonationFragment.class);
        waitForText(gift.getView(), "New youth court");
        // With no credit used, the gift's detail screen hides its charge row.
        assertEquals(View.GONE, gift.requireView().findViewById(R.id.charge_item).getVisibility());
    }

    @Test
    public void creditPaysAtOnceAndChargeMustReachMinimum() {
        MainActivity main = signIn(MEMBER);
        DonationsListFragment list = openDonations(main);

        // 16.00 against 15.00 credit would charge 1.00, below the least iDEAL takes
        enterAmount(list, "New youth court", "16");
        list.requireView().findViewById(R.id.btnDonateContainer).performClick();
        // The refusal is found by the word "between" in its message, and no checkout may have been
        // started.
        waitForText(main.getWindow().getDecorView(), "between");
        assertNull(checkoutSince(main));

        // 10.00 is covered by the credit: paid at once, no checkout
        enterAmount(list, "New youth court", "10");
        list.requireView().findViewById(R.id.btnDonateContainer).performClick();
        // Paid from credit alone, the app shows the completion sheet at once. 15.00 − 10.00 leaves
        // "€ 5," of credit.
        added(list.getParentFragmentManager(), BottomSheetPaymentComplete.class);
        assertNull(checkoutSince(main));
        waitForText(list.requireView().findViewById(R.id.donation_credit_amount), "€ 5,");
    }

    @Test
    public void topUpThenReadTransactionsAndAnnualOverview() throws IOException {
        MainActivity main = signIn(MEMBER);
        tap(openDonations(main).getView(), "View transactions");
        TransactionsListFragment transactions = shown(main, TransactionsListFragment.class);
        waitForText(transactions.getView(), "Club house terrace");
        // without a bank account there is no direct debit authorization to show
        assertEquals(View.GONE, transactions.requireView().findViewById(R.id.authorize_btn).getVisibility());
        tap(transactions.getView(), "Club house terrace");
        // Opens a transaction's detail and goes back, so the list is looked up again as the screen
        // now shown.
        waitForText(shown(main, DonationFragment.class).getView(), "Club house terrace");
        main.onBackPressed();
        transactions = shown(main, TransactionsListFragment.class);

        // Topping up uses the same amount sheet, reached from the transactions screen this time,
        // and its charge button starts the checkout directly.
        transactions.requireView().findViewById(R.id.charge_btn).performClick();
        BottomSheetChargeAmount sheet = added(transactions.getParentFragmentManager(), BottomSheetChargeAmount.class);
        ((EditText) sheet.requireView().findViewById(R.id.amount_edit_text)).setText("20");
        sheet.requireView().findViewById(R.id.charge_btn).performClick();
        Intent checkout = checkoutStarted(main);
        payerChooses(checkout, "paid");
        leaveCheckout(main, checkout);
        // After a top-up the app shows a toast dialog instead of the completion sheet. The payment
        // is stored as type CHARGE of 2000 cents.
        added(main.getSupportFragmentManager(), DialogToast.class);
        ObjectNode payment = backend().getStore().get("payments", checkout.getStringExtra("payment_id"));
        assertEquals("CHARGE", payment.path("type").asText());
        assertEquals(2000, payment.path("amount").asInt());
        // The shown credit rises from 15.00 by the 20.00 top-up to "€ 35,".
        waitForText(transactions.requireView().findViewById(R.id.currency_amount_widget_label), "€ 35,");

        transactions.requireView().findViewById(R.id.year_overview_btn).performClick();
        TransactionsYearOverviewFragment overview = shown(main, TransactionsYearOverviewFragment.class);
        // The overview is expected to list the year of the date 35 days back. Early in a year,
        // this is the previous year.
        String year = String.valueOf(java.time.LocalDate.now().minusDays(35).getYear());
        waitForText(overview.getView(), year);
        waitForText(overview.getView(), "€ 5,");
    }

    @Test
    public void transactionsListShowsTheOldestPaymentOfAShortList() {
        MainActivity main = signIn(MEMBER);
        tap(openDonations(main).getView(), "View transactions");
        TransactionsListFragment transactions = shown(main, TransactionsListFragment.class);
        waitForText(transactions.getView(), "Club house terrace");
        // two payments fit on the first page, so the last row is the oldest one, the top-up of 40
        // days ago, and not a loading row
        waitForText(transactions.getView(), main.getString(R.string.common_charged));
    }

    @Test
    public void legacyDonationsScreenListsGoalsAndCredit() {
        MainActivity main = signIn(MEMBER);
        // The older donations screen is built by hand with its module id and added over the
        // content view. commitNow makes its view exist before the first wait.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("module_id", "5c2d40000000000000000010");
        nl.alvinor.socie.fragment.DonationsNewFragment legacy = new nl.alvinor.socie.fragment.DonationsNewFragment();
        legacy.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, legacy).commitNow();

        // The balance shows the same 15.00 credit as the newer screen, and both goals are listed,
        // so the empty text must stay hidden.
        waitForText(legacy.requireView().findViewById(R.id.tvBalance), "€ 15,");
        waitForText(legacy.getView(), "New youth court");
        waitForText(legacy.getView(), "Club house terrace");
        assertEquals(View.GONE, legacy.requireView().findViewById(R.id.donations_empty_text_view).getVisibility());
    }

    @Test
    public void directDebitAuthorizationShowsTheMembersIban() {
        ((ObjectNode) backend().getStore().get("memberships", "5c2d30000000000000000002").path("person")).put("iban", "NL91ABNA0417164300");
        // The membership's person record gets an IBAN before signing in, so the app loads it with
        // the membership. Without an IBAN the authorization button stays hidden.
        MainActivity main = signIn(MEMBER);
        tap(openDonations(main).getView(), "View transactions");
        TransactionsListFragment transactions = shown(main, TransactionsListFragment.class);
        // The button may not exist yet while the screen loads, so it is checked for null before
        // isShown.
        waitUntil("the authorization button", () -> transactions.requireView().findViewById(R.id.authorize_btn) != null
                && transactions.requireView().findViewById(R.id.authorize_btn).isShown());
        transactions.requireView().findViewById(R.id.authorize_btn).performClick();
        nl.alvinor.socie.module.donations.bottomsheet.BottomSheetAuthorize authorize =
                added(transactions.getParentFragmentManager(), nl.alvinor.socie.module.donations.bottomsheet.BottomSheetAuthorize.class);
        // The sheet shows the IBAN in groups of four characters: NL91ABNA0417164300 becomes "NL91
        // ABNA 0417 1643 00".
        waitForText(authorize.requireView(), "NL91 ABNA 0417 1643 00");
        waitForText(authorize.requireView(), "Mark");
    }
}
