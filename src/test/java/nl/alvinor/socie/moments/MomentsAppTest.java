package nl.alvinor.socie.moments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;

/** Shared steps of the moments tests; a tall screen so a list shows all its rows. */
@Config(qualifiers = "w411dp-h4000dp")
public abstract class MomentsAppTest extends AppTest {
    /** The moments tab is the third item of the seed's bottom menu. */
    static final int MOMENTS_TAB = 2;
    /** Mark Jansen's membership (member@example.club). */
    static final String MEMBER_ID = "5c2d30000000000000000002";
    /** Daan Visser, a member. */
    static final String DAAN_ID = "5c2d30000000000000000007";
    static final String COMMUNITY_ID = "5c2d10000000000000000001";
    static final String MOMENTS_MODULE_ID = "5c2d40000000000000000004";
    private Canvas firstCanvas;

    /**
     * Windows count as shown, as on a device: Robolectric otherwise reports every window as gone,
     * and a text field's suggestion list (the @mention picker) never opens.
     */
    @Before
    public void markWindowsVisible() {
        // Set before the activity is created, and cleared after each test so later tests get
        // Robolectric's default.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // a shown window is drawn on Robolectric's recording canvas, which borrows the first canvas made (id 1)
        firstCanvas = new Canvas();
    }

    @After
    public void unmarkWindows() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** Opens the moments tab and waits until its posts are on screen. */
    static FragmentShareMoment openTimeline(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        nav.setSelectedItemId(MOMENTS_TAB);
        // Waits for a seeded post as well, so the list has loaded and not only the fragment.
        waitUntil("the timeline", () -> screen(main) instanceof FragmentShareMoment
                && texts(screen(main).getView()).contains("Anyone up for a game on Thursday evening?"));
        return (FragmentShareMoment) screen(main);
    }

    /** A moment by the membership in the moments module, put straight in the backend's store. */
    static ObjectNode addMoment(String membershipId, String body) {
        ObjectNode moment = new ObjectMapper().createObjectNode();
        moment.put("community_id", COMMUNITY_ID);
        moment.put("module_id", MOMENTS_MODULE_ID);
        moment.put("membership_id", membershipId);
        moment.put("body", body);
        moment.put("isPinned", false);
        return backend().getStore().insert("moments", moment);
    }

    /** The screen on top in the selected tab. */
    static Fragment screen(MainActivity main) {
        // Each tab keeps its back stack in its own child manager; the primary navigation fragment
        // is the top of that stack.
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager manager, String tag) {
        // Also waits for the view, because callers go straight on to requireView.
        waitUntil(tag, () -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return (T) manager.findFragmentByTag(tag);
    }

    /** The texts of all visible text views under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A null or hidden view gives an empty list, so a "contains" check simply fails until the
        // view shows.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        // String.valueOf drops any spans and turns a null text into "null".
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The activity's window gets the focus back, as Android does when a sheet or dialog over it closes. */
    static void focusBack(Activity activity) {
        focus(activity.getWindow());
    }

    /** The window gets the input focus, as Android gives it to the window on top. */
    static void focus(Window window) {
        try {
            // getViewRootImpl is not in the public API, so it is reached by reflection.
            Object root = View.class.getMethod("getViewRootImpl").invoke(window.getDecorView());
            ShadowViewRootImpl shadow = Shadow.extract(root);
            // Losing the focus and then regaining it makes the app see a change even if the window
            // already had the focus.
            shadow.callWindowFocusChanged(false);
            shadow.callWindowFocusChanged(true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil("the focus", () -> true);
    }

    /** The visible text view under the root showing exactly the text. */
    static TextView viewWithText(View root, String text) {
        return find(root, text, true);
    }

    /** The visible text view under the root whose text holds the part. */
    static TextView viewContaining(View root, String part) {
        return find(root, part, false);
    }

    private static TextView find(View root, String text, boolean exact) {
        // Hidden subtrees are never searched; the first match in depth-first order wins.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String shown = String.valueOf(((TextView) root).getText());
            if (exact ? text.equals(shown) : shown.contains(text)) return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the text (the nearest view around it that reacts to a tap). */
    static void tap(View root, String text) {
        waitUntil(text, () -> viewWithText(root, text) != null);
        View view = viewWithText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        waitUntil("the tap", () -> true);
    }

    /** Opens the menu of the moment with the text and returns the menu's window. */
    static View menu(Fragment timeline, String body) {
        momentRow(timeline, body).findViewById(R.id.context_menu_button).performClick();
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The timeline's row of the moment with the text. */
    static WidgetShareMoment momentRow(Fragment timeline, String body) {
        View view = viewWithText(timeline.getView(), body);
        // Fails with the body in the message instead of a null pointer further on.
        assertNotNull("no moment " + body, view);
        while (!(view instanceof WidgetShareMoment)) view = (View) view.getParent();
        return (WidgetShareMoment) view;
    }

    /** Waits until a snackbar (or any view of the activity) shows the text. */
    static void waitForText(Activity activity, String text) {
        waitUntil("the text " + text, () -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** Answers the picker the app started last as Android does when the user picks the item. */
    static void pick(Activity activity, Uri item) {
        // Takes the last intent started for a result and consumes it, so each call answers one
        // picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker was opened", started);
        // Answers with the request's own intent, so the result reaches the matching request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(item));
        waitUntil("the pick", () -> true);
    }
}
