/*
 * Opens the birthdays module as MEMBER and checks which members are listed. It then follows a
 * click on one of them to that member's profile screen.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.members.MembershipFragment;

public class BirthdaysTest extends ContentTest {
    private static final String BIRTHDAYS_MODULE = "5c2d4000000000000000000b";

    @Test
    public void birthdaysListComingBirthdaysAndOpenProfile() {
        MainActivity main = signIn(MEMBER);
        main.openModule(BIRTHDAYS_MODULE);
        View birthdays = shown(main).requireView();
        waitForText(birthdays, "Lotte Jansen");
        assertTrue(texts(birthdays).contains("Daan Visser"));
        // One member who must not be in the list.
        assertFalse(texts(birthdays).contains("Anna de Vries"));

        click(birthdays, "Lotte Jansen");
        // After the click the tab's top screen changes; shown() idles the main looper briefly
        // before reading it.
        Fragment profile = shown(main);
        assertTrue(profile instanceof MembershipFragment);
        // The name fills in after the profile screen appears, so it is polled.
        waitUntil("the profile", () -> "Lotte Jansen".equals(text(profile.requireView(), R.id.name_text)));
    }
}
