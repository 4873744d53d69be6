/*
 * Robolectric tests of emoji reactions on timeline moments. The first adds FIRE to the game moment
 * through the add chip and the emoji picker, checks the stored like, and taps the counted chip to
 * take it back. The second stores the member's own FIRE like before sign-in, opens the emojis tab
 * of the win moment's comments, and checks that a long press offers remove on the member's row but
 * not on another member's. emojiRow, emojis and longPress are the helpers these steps share.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.CommentsFragment;
import nl.alvinor.socie.fragment.FragmentEmoji;

public class EmojiTest extends MomentsAppTest {
    /**
     * A reaction chip reads the emoji, a space and the count, e.g. FIRE + " 1" for one reaction.
     */
    private static final String FIRE = "\uD83D\uDD25";
    private static final String WIN = "Great win today for men's team 1: 5-1! Thanks @Daan for the decisive doubles.";

    private static View emojiRow(Fragment timeline, String body) {
        return momentRow(timeline, body).findViewById(R.id.llEmojiWidget);
    }

    @Test
    public void memberReactsToMomentAndTakesItBack() {
        MainActivity main = signIn(MEMBER);
        Fragment timeline = openTimeline(main);
        String game = "Anyone up for a game on Thursday evening?";
        View add = null;
        // Looks for the chip whose content description is the add-emoji string. If none matches,
        // add stays null and the click below throws.
        for (int i = 0; i < ((android.view.ViewGroup) emojiRow(timeline, game)).getChildCount(); i++) {
            View chip = ((android.view.ViewGroup) emojiRow(timeline, game)).getChildAt(i);
            if (main.getString(R.string.comments_add_emoji).contentEquals(chip.getContentDescription())) add = chip;
        }
        add.performClick();
        // The picker is a DialogFragment added under the empty tag "", so it is found by that tag.
        waitUntil("the emoji picker", () -> main.getSupportFragmentManager().findFragmentByTag("") instanceof DialogFragment);
        View picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("")).requireDialog().getWindow().getDecorView();
        GridView grid = picker.findViewById(R.id.emoji_grid_view);
        int fire = 0;
        while (!FIRE.equals(grid.getAdapter().getItem(fire))) fire++;
        // performItemClick needs the item's view, so one is made through the adapter for that
        // position.
        grid.performItemClick(grid.getAdapter().getView(fire, null, grid), fire, fire);

        waitUntil("the reaction", () -> texts(emojiRow(timeline, game)).contains(FIRE + " 1"));
        ObjectNode like = backend().getStore().first("likes", l -> FIRE.equals(l.path("emoji").asText()));
        // The stored like points at the game moment and the signed-in member.
        assertEquals("5c2d90000000000000000003", like.path("moment_id").asText());
        assertEquals(MEMBER_ID, like.path("membership_id").asText());

        // Tapping one's own counted chip removes the reaction: its text leaves the strip and the
        // like leaves the store under its _id.
        tap(emojiRow(timeline, game), FIRE + " 1");
        waitUntil("the reaction to go", () -> !texts(emojiRow(timeline, game)).contains(FIRE + " 1"));
        assertNull(backend().getStore().get("likes", like.path("_id").asText()));
    }

    @Test
    public void emojiTabListsReactionsAndRemovesOnlyOwn() {
        // The member's own like on the win moment, stored before sign-in so the emojis tab lists
        // it next to another member's reaction.
        ObjectNode own = new ObjectMapper().createObjectNode();
        own.put("community_id", COMMUNITY_ID);
        own.put("module_id", MOMENTS_MODULE_ID);
        own.put("moment_id", "5c2d90000000000000000002");
        own.put("membership_id", MEMBER_ID);
        own.put("emoji", FIRE);
        backend().getStore().insert("likes", own);
        MainActivity main = signIn(MEMBER);
        Fragment timeline = openTimeline(main);
        momentRow(timeline, WIN).findViewById(R.id.tvComments).performClick();
        waitUntil("the comments", () -> screen(main) instanceof CommentsFragment);
        TabLayout tabs = screen(main).requireView().findViewById(R.id.tabLayout);
        // Clicks, through its own view, the tab whose text is the emojis string, so the reactions
        // list is shown.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(R.string.common_emojis).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        waitUntil("the reactions", () -> emojis(main) != null && texts(emojis(main).getView()).contains("Anna de Vries")
                && texts(emojis(main).getView()).contains("Mark Jansen"));

        ListView list = emojis(main).requireView().findViewById(R.id.listView);
        longPress(list, "Anna de Vries");
        // Another member's reaction offers no remove; that menu is dismissed so the next long
        // press finds its own dialog.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.common_remove)));
        ShadowDialog.getLatestDialog().dismiss();
        longPress(list, "Mark Jansen");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.common_remove));
        waitUntil("the own reaction to go", () -> !texts(emojis(main).getView()).contains("Mark Jansen"));
        assertNull(backend().getStore().get("likes", own.path("_id").asText()));
        assertTrue(texts(emojis(main).getView()).contains("Anna de Vries"));
    }

    private static FragmentEmoji emojis(MainActivity main) {
        // Finds the emojis tab among the current screen's child fragments; returns null until that
        // tab exists.
        for (Fragment tab : screen(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof FragmentEmoji) return (FragmentEmoji) tab;
        }
        return null;
    }

    /** Long-presses the row of the list showing the text, as the list hands it to its listener. */
    private static void longPress(ListView list, String text) {
        // Climbs from the text to the list's direct child, the row that getPositionForView can
        // place. Calling the listener with that position and its item id is what a real long press
        // would do.
        View row = viewWithText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
