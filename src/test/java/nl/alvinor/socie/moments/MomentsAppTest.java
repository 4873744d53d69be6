package nl.alvinor.socie.moments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;

/** Shared steps of the moments tests; a tall screen so a list shows all its rows. */
@Config(qualifiers = "w411dp-h4000dp")
public abstract class MomentsAppTest extends AppTest {
    /** The moments tab is the third item of the seed's bottom menu. */
    static final int MOMENTS_TAB = 2;
    /** Mark Jansen's membership (member@example.club). */
    static final String MEMBER_ID = "5c2d30000000000000000002";

    /** Signs in and opens the moments tab, once its posts are on screen. */
    static FragmentShareMoment openTimeline(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        nav.setSelectedItemId(MOMENTS_TAB);
        waitUntil("the timeline", () -> screen(main) instanceof FragmentShareMoment
                && texts(screen(main).getView()).contains("Anyone up for a game on Thursday evening?"));
        return (FragmentShareMoment) screen(main);
    }

    /** The screen on top in the selected tab. */
    static Fragment screen(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager manager, String tag) {
        waitUntil(tag, () -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return (T) manager.findFragmentByTag(tag);
    }

    /** The texts of all visible text views under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Answers the picker the app started last as Android does when the user picks the item. */
    static void pick(Activity activity, Uri item) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker was opened", started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(item));
        waitUntil("the pick", () -> true);
    }
}
