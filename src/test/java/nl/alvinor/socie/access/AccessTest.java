package nl.alvinor.socie.access;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;

/** Ways of the access tests to act on screens as a user does: fragments and dialogs shown, texts, taps. */
public abstract class AccessTest extends AppTest {

    /** Waits until a fragment of the given class is added to the manager or one of its children, with its view. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T added(FragmentManager manager, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> (found[0] = find(manager, type)) != null && found[0].getView() != null);
        return (T) found[0];
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The dialog shown last (bottom sheets included), once it is showing. */
    protected static Dialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The visible text views below root whose text contains the given text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Waits until root shows the text. */
    protected static TextView waitForText(View root, String text) {
        waitUntil("\"" + text + "\"", () -> !withText(root, text).isEmpty());
        return withText(root, text).get(0);
    }

    /** Clicks the nearest clickable view around the text, as a tap on it does. */
    protected static void tap(View root, String text) {
        View view = waitForText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertNotNull(view);
        view.performClick();
    }
}
