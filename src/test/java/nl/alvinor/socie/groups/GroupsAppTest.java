package nl.alvinor.socie.groups;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;

import stub.backend.Store;

/** Seed ids and view lookups shared by the groups tests (on a tall screen, so lists show whole). */
@Config(qualifiers = "w400dp-h3000dp")
abstract class GroupsAppTest extends AppTest {
    /**
     * Ids of records in the stub backend's seed. Tests look rows up in the store by these, so each
     * must match a seeded id.
     */
    static final String GROUPS_MODULE = "5c2d40000000000000000005";
    static final String BOARD = "5c2d60000000000000000001";
    static final String TENNIS = "5c2d60000000000000000003";
    static final String YOUTH = "5c2d60000000000000000004";
    static final String ANNA = "5c2d30000000000000000001";
    static final String MARK = "5c2d30000000000000000002";
    static final String LOTTE = "5c2d30000000000000000003";
    static final String SOPHIE = "5c2d30000000000000000005";
    static final String TEAM = "5c2d60000000000000000002";
    static final String BOARD_MOMENTS_MODULE = "5c2d41000000000000000102";
    static final String TEAM_MOMENTS_MODULE = "5c2d41000000000000000202";

    /** An open invite (or request for access, by status) of a member to a group. */
    static ObjectNode nonMember(String groupId, String membershipId, String status) {
        ObjectNode entry = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode();
        entry.put("group_id", groupId);
        entry.put("community_id", "5c2d10000000000000000001");
        entry.put("membership_id", membershipId);
        entry.put("status", status);
        // Goes straight into the store. The app sees it only on its next load, so call this before
        // signIn or reopen the module afterwards.
        return store().insert("groupNonMembers", entry);
    }

    /**
     * True when any membership links the two ids. The membership's status is not looked at.
     */
    static boolean isMember(String groupId, String membershipId) {
        return store().first("groupMemberships", m -> groupId.equals(m.path("group_id").asText())
                && membershipId.equals(m.path("membership_id").asText())) != null;
    }

    static Store store() {
        return backend().getStore();
    }

    /**
     * The screen on top of the selected tab: the primary navigation fragment of that tab's child
     * manager. It can be null while navigating.
     */
    static Fragment current(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the selected tab shows a screen of the given type and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        // The view check matters: a fragment can be primary before its view exists, and
        // requireView would throw then.
        waitUntil(type.getSimpleName(), () -> type.isInstance(current(main)) && current(main).getView() != null);
        return (T) current(main);
    }

    /** Whether the view with the id is there and shown (lists bind their rows later). */
    static boolean shown(View root, int id) {
        // isShown also needs every ancestor to be visible, so a view inside a hidden group counts
        // as absent.
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** The view of a sheet the screen shows as its child, once it has one. */
    static View sheet(Fragment screen, String tag) {
        Fragment sheet = screen.getChildFragmentManager().findFragmentByTag(tag);
        return sheet == null ? null : sheet.getView();
    }

    /** Lets running animations end (the looper's clock stands still otherwise), such as a list row giving way to a newer one. */
    static void settle() {
        // Advances the looper clock by 500 ms. Anything longer than that is still running
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void idle() {
        // Runs only the tasks due now and leaves the clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only shown views, in depth-first child order. Children of a hidden group are still
     * visited, but none of them is shown, so none is added.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The shown view whose text is the given text, or null. */
    static TextView withText(View root, CharSequence text) {
        for (TextView view : views(root, TextView.class)) {
            // The whole text must match; a view that only contains it does not count. When several
            // match, the first in depth-first order wins.
            if (text.toString().contentEquals(view.getText())) return view;
        }
        return null;
    }

    /** Waits for a shown view with the text and clicks it (or the clickable view around it). */
    static void clickText(View root, CharSequence text) {
        // Settling first keeps a row that is still animating out from being the one found and
        // clicked.
        settle();
        waitUntil("\"" + text + "\"", () -> withText(root, text) != null);
        View view = withText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static void clickMenu(View screen, int itemId) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Asserting first makes a missing menu item fail here, instead of the click passing
        // without effect.
        assertNotNull(toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static View dialog() {
        // This is the latest dialog even if it was dismissed, so check isShowing where an earlier
        // dialog may linger.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the toast's own text view. Null when no toast has been shown yet.
        return toast == null ? null : String.valueOf(((TextView) toast.getView().findViewById(R.id.text_toast)).getText());
    }

    /** Opens Groups from the Menu tab and, from the row of the member's groups on top, the group's timeline. */
    static View openTimeline(MainActivity main, String name) {
        clickText(openMenu(main).findViewById(R.id.others_menu_view_group), "Groups");
        clickText(screen(main, GroupsModuleFragment.class).requireView(), name);
        View timeline = screen(main, GroupTimelineFragment.class).requireView();
        // The header row carries the group name. Once it is found, the timeline list has bound.
        waitUntil("the group header", () -> withText(timeline.findViewById(R.id.recycler_view), name) != null);
        return timeline;
    }

    static String str(int id) {
        return androidx.test.core.app.ApplicationProvider.getApplicationContext().getString(id);
    }
}
