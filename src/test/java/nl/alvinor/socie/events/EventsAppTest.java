package nl.alvinor.socie.events;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.events.EventFragment;

/** Helpers of the events tests: the screen shown, its texts, and taps on rows found by their text. */
public abstract class EventsAppTest extends AppTest {
    static final String EVENTS_MODULE = "5c2d40000000000000000003";
    static final String EVENTS_PAGE = "5c2d50000000000000000002";
    static final String YOUTH_TRAINING_DAY = "5c2d70000000000000000005";
    static final String MARK = "5c2d30000000000000000002";
    static final String LOTTE = "5c2d30000000000000000003";

    /** The screen the selected tab shows now. */
    static Fragment shown(MainActivity main) {
        // Idling 100 ms lets pending transactions run, so the primary navigation fragment is the
        // current screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Every visible text in the view tree, after letting the views lay out (lists as tall as all their rows). */
    static List<String> texts(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Lists are expanded first so rows scrolled off screen are counted too.
        expandLists(root);
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    /** Lays every list out tall enough to hold all its rows, as if the user scrolled through it. */
    private static void expandLists(View view) {
        // Hidden subtrees are skipped, matching what collect counts.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only lists already laid out are stretched. A 100000 px exact height makes RecyclerView
        // bind every row, not just those that fit.
        if (view instanceof RecyclerView && view.getWidth() > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + 100000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) expandLists(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View collect(View view, List<String> texts, String wanted) {
        // Views that are not VISIBLE, and everything under them, add no text.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText());
            // Returns the first view whose whole text equals wanted. With wanted null nothing
            // matches, so every text is collected.
            if (text.equals(wanted)) return view;
            texts.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts, wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitForText(View root, String text) {
        try {
            waitUntil("\"" + text + "\" on screen", () -> texts(root).contains(text));
        } catch (AssertionError e) {
            // On timeout, the failure lists what was on screen.
            throw new AssertionError(e.getMessage() + "; shown: " + texts(root));
        }
    }

    /** Taps the clickable view (or its nearest clickable parent) that shows the text. */
    static void clickText(View root, String text) {
        waitForText(root, text);
        View view = collect(root, new ArrayList<>(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an event's detail screen the way a notification about it does. */
    static Fragment openEvent(MainActivity main, String eventId) {
        Bundle bundle = new Bundle();
        bundle.putString("event_id", eventId);
        bundle.putString("module_id", EVENTS_MODULE);
        bundle.putString("page_id", EVENTS_PAGE);
        // Navigates with the event, module and page ids the way a notification does.
        NavigationHelper.navigate(main, R.id.event_fragment, bundle);
        waitUntil("the event screen", () -> shown(main) instanceof EventFragment);
        return shown(main);
    }

    /** The view of the sheet the screen showed under the tag, once it is there. */
    static View sheet(Fragment screen, String tag) {
        // The sheet can be added before its view exists, so wait for both.
        waitUntil(tag, () -> {
            Fragment sheet = screen.getChildFragmentManager().findFragmentByTag(tag);
            return sheet != null && sheet.getView() != null;
        });
        return screen.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }
}
