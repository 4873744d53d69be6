/*
 * Opens the bar-tab module as two users. MEMBER sees a transaction and a balance. ADMIN sees an
 * empty amount and a list with no adapter set.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;

public class BarTabTest extends ContentTest {
    private static final String BARTAB_MODULE = "5c2d4000000000000000001d";

    @Test
    public void barTabShowsBalanceAndTransactions() {
        MainActivity main = signIn(MEMBER);
        main.openModule(BARTAB_MODULE);
        View tab = shown(main).requireView();
        waitForText(tab, "Round for the team");
        // The amount shows the euro sign and a comma as decimal separator.
        assertEquals("€ 21,25", text(tab, R.id.tvAmount));
    }

    @Test
    public void memberWithoutBarTabNumberSeesNoBalance() {
        MainActivity main = signIn(ADMIN);
        main.openModule(BARTAB_MODULE);
        View tab = shown(main).requireView();
        // There is no transaction text to wait for, so the test waits for the screen title
        // instead.
        waitUntil("the screen", () -> texts(tab).contains("Bar tab"));
        assertEquals("", text(tab, R.id.tvAmount));
        assertTrue(((android.widget.ListView) tab.findViewById(R.id.listView)).getAdapter() == null);
    }
}
