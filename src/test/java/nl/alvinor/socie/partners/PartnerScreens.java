package nl.alvinor.socie.partners;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;

/**
 * Shared steps of the partner module tests: opening modules and screens, finding and tapping text, scanning. A tall
 * screen keeps the lists' rows in view.
 */
@Config(qualifiers = "h2000dp")
abstract class PartnerScreens extends AppTest {

    /**
     * Both the java.util and the Joda default zone are kept, so restoreTimeZone can put them back
     * after each test.
     */
    private java.util.TimeZone zone;
    private org.joda.time.DateTimeZone jodaZone;

    /** The phone is in the club's time zone, as the club's members' phones are. */
    @Before
    public void clubTimeZone() {
        zone = java.util.TimeZone.getDefault();
        jodaZone = org.joda.time.DateTimeZone.getDefault();
        // Both libraries keep their own default, so both are set; day and month boundaries, such
        // as the shifts' month tabs, follow this zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Amsterdam"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Amsterdam"));
    }

    @After
    public void restoreTimeZone() {
        java.util.TimeZone.setDefault(zone);
        org.joda.time.DateTimeZone.setDefault(jodaZone);
    }

    /** Opens the module of the type as its menu row does. */
    static void openModule(MainActivity main, String type) {
        main.openModule(DataController.getInstance().getModuleByType(type).get_id());
    }

    /** Waits until the selected tab shows a screen of the type, with its view. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // A one-element array lets the lambda hand the fragment out.
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            // Only the selected tab's primary navigation fragment counts, and it must have its
            // view, since callers use getView at once.
            found[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
            return type.isInstance(found[0]) && found[0].getView() != null;
        });
        return (T) found[0];
    }

    /** The shown text view under root whose text contains the text, or null. */
    static TextView findText(View root, String text) {
        // A view that isn't VISIBLE hides its whole subtree, even children that are visible
        // themselves.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A contains match, depth-first, so the first shown view holding the text wins: "Example
        // Club 1" also matches "1. Example Club 1".
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView waitForText(View root, String text) {
        waitUntil("\"" + text + "\"", () -> findText(root, text) != null);
        // waitUntil returns nothing, so the view is looked up once more.
        return findText(root, text);
    }

    /** The view of the type that holds the shown text (a list row, for instance). */
    static <T extends View> T rowOf(View root, String text, Class<T> type) {
        View view = waitForText(root, text);
        // Climbs from the text until a view of the type or the top; the assertion names the text
        // when none is found.
        while (!type.isInstance(view) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertNotNull(text, type.isInstance(view) ? view : null);
        return type.cast(view);
    }

    /** Taps the text, or the nearest view around it that takes taps (or its list row). */
    static void tap(View root, String text) {
        View view = waitForText(root, text);
        // A row inside an AdapterView is not clickable itself, so the list's item click is fired
        // with the row's position and id.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // Runs what the tap posted on the main looper before the test goes on.
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Hands the scanned text to the screen's barcode view as the scanner library's decoder thread does. */
    static void scan(Activity activity, String text) {
        // resultHandler is a private field of the library, so this depends on that field name.
        BarcodeView barcodeView = ((DecoratedBarcodeView) activity.findViewById(R.id.barcode_view)).getBarcodeView();
        try {
            Field handler = BarcodeView.class.getDeclaredField("resultHandler");
            handler.setAccessible(true);
            BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
            // The decode-succeeded message is the one the decoder thread sends, so the screen's
            // normal result path runs.
            Message.obtain((android.os.Handler) handler.get(barcodeView), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The activity's window gets the focus back, as when a sheet over it closes. */
    static void windowFocus(Activity activity) {
        try {
            // A private ViewTreeObserver method; screens that refresh when the window regains
            // focus do so as after a real sheet closes.
            java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
            dispatch.setAccessible(true);
            dispatch.invoke(activity.getWindow().getDecorView().getViewTreeObserver(), true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The text of the app's last toast, or null. */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A custom toast view is read through R.id.text_toast, null if it has none; otherwise the
        // plain toast text is used.
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.text_toast);
            return text == null ? null : String.valueOf(text.getText());
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, once it shows. */
    static android.app.Dialog dialog() {
        // The last dialog may be one already closed, so it must also be showing.
        waitUntil("a dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** All shown texts under root, one a line (for finding out what a screen shows). */
    static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, "", out);
        return out.toString();
    }

    /**
     * Views with neither text nor id are not printed, but their children are, each level indented
     * one space more.
     */
    private static void dump(View root, String indent, StringBuilder out) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Ids of zero or less are not looked up; an id with no resource name falls back to its
            // number.
            id = root.getId() > 0 ? root.getResources().getResourceEntryName(root.getId()) : "";
        } catch (RuntimeException e) {
            id = String.valueOf(root.getId());
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.append(indent).append(root.getClass().getSimpleName()).append(' ').append(id).append(": ").append(((TextView) root).getText()).append('\n');
        } else if (!id.isEmpty()) {
            out.append(indent).append(root.getClass().getSimpleName()).append(' ').append(id).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                dump(((ViewGroup) root).getChildAt(i), indent + " ", out);
            }
        }
    }
}
