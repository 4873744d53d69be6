/*
 * Checks the overview screen a signed-in member lands on. Every expected widget must have a row
 * showing its content, postponing the profile-picture prompt must bring up the next prompt, and a
 * module without a screen must open an unavailable page titled with the module's name. rows forces
 * the overview list to lay out every row. It maps each row's widget class to the bracketed texts
 * that collect gathers from it, so the tests compare plain strings.
 */
package nl.alvinor.socie.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.ModuleUnavailableFragment;

public class OverviewTest extends AppTest {

    /** The overview's rows by widget class, each with the texts it shows, once every row is laid out. */
    private static Map<String, String> rows(MainActivity main) {
        // Waits for the adapter to have items, then idles the looper briefly so rows bound after
        // that can settle before the forced layout.
        RecyclerView list = main.findViewById(R.id.widgets_recycler_view);
        waitUntil("the widgets", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // tall enough for every widget, so the list creates all its rows
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        // Lays the list out at the 1080 by 100000 pixel size just measured, so every widget gets a
        // child view.
        list.layout(0, 0, 1080, 100000);
        Map<String, String> rows = new LinkedHashMap<>();
        // Keyed by the row's simple class name, so there is one entry per widget class; a later
        // row of the same class replaces the earlier one.
        for (int i = 0; i < list.getChildCount(); i++) {
            // a row on its way out (removed, still animating) has no position
            if (list.getChildAdapterPosition(list.getChildAt(i)) == RecyclerView.NO_POSITION) continue;
            StringBuilder texts = new StringBuilder();
            collect(list.getChildAt(i), texts);
            rows.put(list.getChildAt(i).getClass().getSimpleName(), texts.toString());
        }
        return rows;
    }

    /**
     * Appends the text of each visible text view in tree order, each in brackets, so a row with
     * two buttons reads like [Add][Later]; an invisible view adds nothing for itself or its
     * children.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void overviewShowsEveryWidgetWithItsContent() {
        MainActivity main = signIn(MEMBER);
        Map<String, String> rows = rows(main);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("MessageWidget", "[Welcome]");
        // Without brackets, this part matches anywhere in the row's texts, not only a whole text.
        expected.put("EventsNowWidget", "Open courts");
        expected.put("EventsWidget", "[Coming up]");
        expected.put("EventsRegisterWidget", "[Events waiting for your answer]");
        expected.put("MyEventsWidget", "[My events]");
        expected.put("NewsWidget", "[Outdoor season has started]");
        expected.put("MomentsWidget", "[Moments]");
        expected.put("BirthdaysOverviewWidget", "[Lotte Jansen]");
        expected.put("PrimaryGroupsWidget", "[Board]");
        expected.put("DiscoverGroupsWidget", "[Youth committee]");
        expected.put("AlbumsWidget", "[Season opening]");
        expected.put("DocumentsWidget", "[Court rules]");
        expected.put("SocialMediaWidget", "[Courts are ready for the new season!]");
        // An empty part is in every string, so this only checks that the row exists.
        expected.put("ImageWidget", "");
        expected.put("GroupsWidget", "[Volunteers circle]");
        expected.put("AllUnitedTennisCourtWidget", "[All courts are open.]");
        expected.put("AllUnitedTeamsWidget", "[Men's team 1]");
        // the one prompt card: this member has no profile picture
        expected.put("AvatarWidget", "[Add a profile picture][Add a profile picture so other members recognize you][Add][Later]");
        // Each check is a substring test on the row's joined texts, so a row may show more than
        // its expected part.
        for (Map.Entry<String, String> row : expected.entrySet()) {
            assertTrue("no " + row.getKey() + " in " + rows.keySet(), rows.containsKey(row.getKey()));
            assertTrue(row.getKey() + " shows " + rows.get(row.getKey()), rows.get(row.getKey()).contains(row.getValue()));
        }
        // the action menu widget is no row but the floating button
        assertEquals(View.VISIBLE, main.findViewById(R.id.floating_action_button).getVisibility());
    }

    @Test
    public void postponedAvatarPromptMakesWayForTheNextPrompt() {
        MainActivity main = signIn(MEMBER);
        RecyclerView list = main.findViewById(R.id.widgets_recycler_view);
        // Called for its layout, so every row, the avatar card among them, is a child of the list.
        rows(main);
        View avatarCard = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getClass().getSimpleName().equals("AvatarWidget")) avatarCard = list.getChildAt(i);
        }
        avatarCard.findViewById(R.id.ignore_button).performClick();
        // rows skips a row still animating out, so the postponed card is not counted in the new
        // layout.
        Map<String, String> rows = rows(main);
        assertFalse(rows.containsKey("AvatarWidget"));
        // With the avatar prompt postponed, the notification settings prompt takes its place.
        assertTrue(rows.keySet().toString(), rows.get("NotificationSettingsWidget").contains("[Notification settings]"));
    }

    @Test
    public void moduleWithoutScreenShowsUnavailable() {
        MainActivity main = signIn(MEMBER);
        main.openModule("5c2d40000000000000000011");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment shown = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(shown), shown instanceof ModuleUnavailableFragment);
        assertEquals("Sponsors", String.valueOf(((Toolbar) shown.requireView().findViewById(R.id.toolbar)).getTitle()));
        // The second child of the fragment's root view is the text saying the module is not
        // available.
        assertTrue(((TextView) ((ViewGroup) shown.requireView()).getChildAt(1)).getText().toString().contains("not available"));
    }
}
