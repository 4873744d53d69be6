/*
 * Tests the membership card reached from the menu, the admin's membership scanner, the check-in
 * scanner and two modules that load a web page. Scanner tests first grant the camera permission,
 * then catch the activity the app starts and launch it themselves. They feed it a scanned string
 * and wait for the result view. Web tests check only the URL that the WebView was asked to load,
 * which carries the member's reference.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActMembershipQrCodeScanner;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.MembershipQrCodeFragment;
import nl.alvinor.socie.module.pwa.PwaFragment;

/** Membership card and its scanner, QR check-in, PWA and Hockey DWF pages. */
public class MembershipCardTest extends PartnerScreens {

    /**
     * Waits for both the QR image and a non-empty value, so the card has fully loaded before tests
     * read it.
     */
    private static MembershipQrCodeFragment openCard(MainActivity main) {
        openMenu(main);
        click(main.getSelectedFragment().getView().findViewById(R.id.qr_code_button));
        MembershipQrCodeFragment card = shown(main, MembershipQrCodeFragment.class);
        waitUntil("the QR code", () -> card.getView().findViewById(R.id.ivQrCode).getVisibility() == View.VISIBLE
                && text(card.getView(), R.id.tvQrValue).length() > 0);
        return card;
    }

    @Test
    public void memberShowsClubAndUnionCard() {
        MainActivity main = signIn(MEMBER);
        MembershipQrCodeFragment card = openCard(main);
        View view = card.getView();
        assertEquals("Mark Jansen", text(view, R.id.tvUser));
        assertEquals("AU1002", text(view, R.id.tvQrValue));
        // only admins check others' cards
        assertFalse(((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_scan_qr).isVisible());

        // Switching to the union card replaces the QR value with the member's union number.
        tap(view, "KNLTB card");
        waitUntil("the union number", () -> text(view, R.id.tvQrValue).equals("24681357"));
    }

    @Test
    public void adminScansMembershipCards() {
        Application app = ApplicationProvider.getApplicationContext();
        // The camera permission is granted before signing in, so the scanner can start without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn(ADMIN);
        MembershipQrCodeFragment card = openCard(main);
        Toolbar toolbar = card.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_scan_qr).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_qr, 0);
        // The scan action starts the scanner activity; the test catches its intent from
        // nextStarted and launches it itself.
        Intent started = nextStarted(main);
        assertEquals(ActMembershipQrCodeScanner.class.getName(), started.getComponent().getClassName());

        ActMembershipQrCodeScanner scanner = launch(started);
        // memberScanString produces the valid code for this member, so the check must report a
        // valid membership naming him.
        scan(scanner, memberScanString());
        View result = scanner.findViewById(R.id.result_view_group);
        waitUntil("the check", () -> result.getVisibility() == View.VISIBLE);
        assertEquals("Valid membership", text(result, R.id.result_title_text_view));
        assertTrue(text(result, R.id.result_text_view).contains("Mark Jansen"));

        click(scanner.findViewById(R.id.scan_again_button));
        // The same member's reference in a string that fails the check gives the not-valid result.
        scan(scanner, "AU-AU1002-00000000");
        waitUntil("the second check", () -> result.getVisibility() == View.VISIBLE);
        assertEquals("Not a valid membership", text(result, R.id.result_title_text_view));
    }

    @Test
    public void checkInFromMenu() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        View menu = main.getSelectedFragment().getView();
        assertNull(findText(menu, "Checked in"));
        tap(menu, "Check in");
        // Check-in is started for a result, so its intent comes from the for-result queue.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActAllUnitedCheckInScanner.class.getName(), started.getComponent().getClassName());

        ActAllUnitedCheckInScanner scanner = launch(started);
        // A code that is not a check-in point shows a failure and keeps the scanner open for
        // another try.
        scan(scanner, "SOMETHING-ELSE");
        waitUntil("the refusal", () -> scanner.findViewById(R.id.result_view_group).getVisibility() == View.VISIBLE);
        assertEquals("Check-in failed", text(scanner.getWindow().getDecorView(), R.id.result_title_text_view));
        assertTrue(text(scanner.getWindow().getDecorView(), R.id.result_text_view).contains("not a check-in point"));
        assertFalse(scanner.isFinishing());

        click(scanner.findViewById(R.id.scan_again_button));
        scan(scanner, "CHECKIN-CLUBHOUSE");
        // A valid point finishes the scanner with RESULT_OK.
        waitUntil("the check-in", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not pass the scanner's result back by itself, so it is handed to main
        // directly, and idle lets the menu update.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        waitForText(main.getSelectedFragment().getView(), "Checked in");
        assertNotNull(findText(main.getSelectedFragment().getView(), "Valid until"));
        // After check-in the menu shows the checked-in state with its validity and no longer
        // offers check-in.
        assertNull(findText(main.getSelectedFragment().getView(), "Check in"));
    }

    @Test
    public void pwaModuleOpensItsPage() {
        MainActivity main = signIn(MEMBER);
        openModule(main, "ALLUNITED_PWA_INVOICES");
        PwaFragment pwa = shown(main, PwaFragment.class);
        WebView web = pwa.getView().findViewById(R.id.webView);
        // The URL is read only once the WebView has been asked to load something.
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // startsWith allows more query parameters after the contact.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://pwa.example.club/invoices?contact=AU1002"));
    }

    @Test
    public void hockeyDwfOpensTheMembersForm() {
        MainActivity main = signIn(MEMBER);
        openMenu(main);
        tap(main.getSelectedFragment().getView(), "Match forms");
        FragmentHockeyDwf dwf = shown(main, FragmentHockeyDwf.class);
        WebView web = dwf.getView().findViewById(R.id.web_view);
        waitUntil("the form", () -> shadowOf(web).getLastLoadedUrl() != null);
        // This form's URL must match exactly, with the member's relation code.
        assertEquals("https://dwf.example.club?relationCode=AU1002", shadowOf(web).getLastLoadedUrl());
    }

    /** Mark's card as the server hands it out (the stand-in's own rule). */
    private static String memberScanString() {
        try {
            // The private static scanString on the backend class is called through reflection with
            // the member's stored record, so the test builds its code by the same rule the check
            // uses.
            java.lang.reflect.Method scanString = Class.forName("stub.backend.AllUnitedApi").getDeclaredMethod("scanString", ObjectNode.class);
            scanString.setAccessible(true);
            return (String) scanString.invoke(null, backend().getStore().first("memberships", m -> "AU1002".equals(m.path("externalReference").asText())));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails plainly rather
            // than declaring a checked exception.
            throw new AssertionError(e);
        }
    }
}
