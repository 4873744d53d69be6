package nl.alvinor.socie.account;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;




import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;

/**
 * Ways of the account and donations tests to act on the screens as a user does: the menu tab, rows
 * found by their text, and the screen (fragment or sheet) on top.
 */
public abstract class ScreenTest extends AppTest {

    /** The screen on top of the selected tab. */
    protected static Fragment shown(MainActivity main) {
        // The primary navigation fragment of the selected tab's child manager. It can be null
        // before the tab has navigated anywhere.
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the selected tab shows a screen of the given class, and gives it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Also waits for the view, because the fragment can already be primary before its view
        // exists. The cast below is unchecked, but the wait has already proved the type.
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return (T) shown(main);
    }

    /** Waits until a (dialog) fragment of the given class is added to the manager or one of its children. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T added(FragmentManager manager, Class<T> type) {
        // A one-slot array lets the lambda keep the last fragment it found, since locals used in
        // lambdas must be effectively final.
        Fragment[] found = new Fragment[1];
        try {
            // A dialog fragment counts as soon as it is found, even without a view. Any other
            // fragment must also have its view.
            waitUntil(type.getSimpleName(), () -> (found[0] = find(manager, type)) != null
                    && (found[0].getView() != null || found[0] instanceof androidx.fragment.app.DialogFragment));
        } catch (AssertionError e) {
            // On timeout, the message lists the manager's fragments and the last match, and keeps
            // the original cause.
            throw new AssertionError(e.getMessage() + "; shown: " + manager.getFragments() + " found " + found[0], e);
        }
        return (T) found[0];
    }

    /**
     * Depth first, and a fragment is checked before its children. The first match in manager order
     * wins; null if there is none.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The visible text views below root whose text contains the given text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Skips a view that is not VISIBLE, together with everything below it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Matches by contains, so "" matches every visible text view.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Waits until root shows the text. */
    protected static TextView waitForText(View root, String text) {
        waitUntil("\"" + text + "\"", () -> !withText(root, text).isEmpty());
        // Searches again after the wait and returns the first match in depth-first order.
        return withText(root, text).get(0);
    }

    /** The text of the toast the app showed last (its own toasts carry a view). */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a view only has its text. Otherwise all visible texts are joined, each
        // followed by a space, so "A B " ends in a space.
        if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        List<TextView> texts = withText(toast.getView(), "");
        StringBuilder all = new StringBuilder();
        for (TextView text : texts) all.append(text.getText()).append(' ');
        return all.toString();
    }

    /** Waits until the app shows a toast containing the text. */
    protected static void waitForToast(String text) {
        // Matches by contains, so the trailing space from lastToast does no harm.
        waitUntil("a toast \"" + text + "\"", () -> lastToast() != null && lastToast().contains(text));
    }

    /** The content of the dialog (or plain bottom sheet) the app showed last. */
    protected static View lastDialog() {
        waitUntil("a dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The decor view, so text searches cover the whole dialog window.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the nearest clickable view around the text, as a tap on it does. */
    protected static void tap(View root, String text) {
        View view = waitForText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertNotNull(view);
        view.performClick();
    }
}
