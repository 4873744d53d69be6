package nl.alvinor.socie.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;


import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;

/** Helpers of the content module tests: the screen a tab shows and the texts on it. */
public abstract class ContentTest extends AppTest {

    /** The screen the selected tab shows now. */
    protected static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Every text shown in the view tree, after letting the views lay out. */
    protected static List<String> texts(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the view that shows the text, or the nearest of its parents that takes clicks. */
    protected static void click(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the tree whose class has the simple name. */
    protected static View ofType(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = ofType(((ViewGroup) view).getChildAt(i), simpleName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the app's last toast (its own layout). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.text_toast);
    }

    /** Waits until the view tree shows the text. */
    protected static void waitForText(View root, String text) {
        try {
            waitUntil("\"" + text + "\" on screen", () -> texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it shows " + texts(root));
        }
    }

    /** Waits until the screen's loading view, once it has one, is hidden. */
    protected static void waitForLoaderGone(Fragment screen, int loaderId) {
        waitUntil("the loader", () -> screen.requireView().findViewById(loaderId) != null);
        View loading = screen.requireView().findViewById(loaderId);
        waitUntil("the loader gone", () -> loading.getVisibility() == View.GONE);
    }
}
