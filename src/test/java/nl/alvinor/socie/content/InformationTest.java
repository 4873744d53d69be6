/*
 * Drives the information module as a signed-in user and checks what it shows. A member sees the
 * club description and the "Board" group. Tapping the contact address opens a dialog whose
 * "Compose email" choice starts a mailto send intent. A guest sees the contact address but no
 * groups.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.activity.MainActivity;

public class InformationTest extends ContentTest {
    private static final String INFORMATION_MODULE = "5c2d4000000000000000000d";

    @Test
    public void informationShowsClubAndMailsIt() {
        MainActivity main = signIn(MEMBER);
        main.openModule(INFORMATION_MODULE);
        View info = shown(main).requireView();
        waitForText(info, "Board");
        waitForText(info, "Example Club is a friendly tennis club with twelve courts, a club house and teams for every level.");

        click(info, "info@example.club");
        // The address tap opens a dialog, so its option is looked up in the latest dialog's window
        // rather than in the module view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Compose email");
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.club", mail.getDataString());
    }

    @Test
    public void guestSeesNoGroups() {
        MainActivity main = signIn("guest@example.club");
        main.openModule(INFORMATION_MODULE);
        Fragment info = shown(main);
        waitForText(info.requireView(), "info@example.club");
        // The wait for the address first makes sure the screen has loaded, so the missing "Board"
        // text means the groups are hidden rather than not yet drawn.
        assertFalse(texts(info.requireView()).contains("Board"));
    }
}
