package nl.alvinor.socie.partners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;

public class ProbeTest extends PartnerScreens {
    static void verbose() {
        try {
            Field f = backend().getClass().getDeclaredField("verbose");
            f.setAccessible(true);
            f.set(backend(), true);
        } catch (Exception e) { throw new RuntimeException(e); }
        ShadowLog.stream = System.out;
    }

    static void settle() {
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) { idle(); try { Thread.sleep(20);} catch (InterruptedException e) {} }
    }

    static Fragment cur(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void probe() {
        verbose();
        MainActivity main = signIn(MEMBER);
        for (String type : new String[]{"ALLUNITED_ACTIVITIES", "ALLUNITED_SHIFTS", "ALLUNITED_COURTS_OVERVIEW", "ALLUNITED_COURTS_RESERVATIONS",
                "ALLUNITED_COMPETITIONS", "TEAMS", "MATCHES", "LADDERLEAGUE", "TENNIS_KNLTB"}) {
            System.out.println("=== " + type);
            try {
                openModule(main, type);
                settle();
                System.out.println(dump(cur(main).getView()));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }
}
