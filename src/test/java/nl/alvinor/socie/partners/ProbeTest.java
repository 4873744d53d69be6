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

    static void step(MainActivity main, String text, Class<? extends Fragment> next) {
        tap(cur(main).getView(), text);
        shown(main, next);
        settle();
        System.out.println("=== " + text + " -> " + cur(main).getClass().getSimpleName() + "\n" + dump(cur(main).getView()));
    }

    @Test
    public void probe() {
        verbose();
        MainActivity main = signIn(MEMBER);
        String P = "nl.alvinor.socie.module.allunited_competitions.";
        try {
            openModule(main, "ALLUNITED_COMPETITIONS");
            shown(main, nl.alvinor.socie.module.allunited_competitions.CompetitionsModuleFragment.class);
            settle();
            step(main, "Clubs", nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubsFragment.class);
            step(main, "Riverside Tennis", nl.alvinor.socie.module.allunited_competitions.clubs.club.CompetitionsClubFragment.class);
            settle(); settle();
            System.out.println("=== again\n" + dump(cur(main).getView()));
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.out.println("=== at " + cur(main).getClass().getSimpleName() + "\n" + dump(cur(main).getView()));
        }
    }
}
