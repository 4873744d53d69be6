/*
 * Checks the menu tab of MainActivity for a signed-in member and for a guest: the name shown,
 * whether the become-member button appears, and where taps lead. Module taps and the QR button are
 * checked through the navigation destination of the selected tab, which destination() reads.
 */
package nl.alvinor.socie.access;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.activity.MainActivity;

/** The menu tab shows who is signed in and opens the club's other modules and the membership card. */
public class MenuTest extends AccessTest {

    /**
     * Reads the id of the current destination in the selected tab's own NavController, so a module
     * opened from the menu shows up as a destination change in that tab.
     */
    private static int destination(MainActivity main) {
        return main.getSelectedFragment().getNavController().getCurrentDestination().getId();
    }

    @Test
    public void menuShowsTheMemberAndOpensAModule() {
        MainActivity main = signIn(MEMBER);
        View menu = openMenu(main);
        assertEquals("Mark Jansen", text(menu, R.id.name_text_view));
        // A member sees no become-member button.
        assertEquals(View.GONE, menu.findViewById(R.id.become_member_button).getVisibility());
        tap(menu, "News");
        waitUntil("the news", () -> destination(main) == R.id.news_fragment);
    }

    @Test
    public void qrButtonOpensTheMembershipCard() {
        MainActivity main = signIn(MEMBER);
        openMenu(main).findViewById(R.id.qr_code_button).performClick();
        waitUntil("the membership card", () -> destination(main) == R.id.membership_qr_code_fragment);
    }

    @Test
    public void guestIsOfferedToBecomeAMember() {
        MainActivity main = signIn("guest@example.club");
        View menu = openMenu(main);
        // For a guest, the name row shows the guest role string instead of a person's name.
        assertEquals(main.getString(R.string.common_role_guest), text(menu, R.id.name_text_view));
        View becomeMember = menu.findViewById(R.id.become_member_button);
        assertEquals(View.VISIBLE, becomeMember.getVisibility());
        becomeMember.performClick();
        Intent register = started(main);
        assertEquals(ActTicketRegister.class.getName(), register.getComponent().getClassName());
        // The registration screen gets type MEMBERSHIP_REGISTER as a string extra.
        assertEquals("MEMBERSHIP_REGISTER", register.getStringExtra("type"));
    }
}
