/*
 * Opens the moment search from the timeline's toolbar. It checks that typed text finds matching
 * moments, that a query without matches shows the no-results text, and that clearing the query
 * empties the list and shows the type-to-search prompt. type only sets the field's text, and each
 * check then waits until the screen has searched.
 */
package nl.alvinor.socie.moments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.sharemoment.SearchMomentsFragment;

public class SearchMomentsTest extends MomentsAppTest {

    /**
     * Runs the toolbar's search item directly, then waits until the search screen is on top with
     * its view made.
     */
    private static SearchMomentsFragment openSearch(MainActivity main) {
        Fragment timeline = openTimeline(main);
        Toolbar toolbar = timeline.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.search_menu_item, 0);
        waitUntil("the search", () -> screen(main) instanceof SearchMomentsFragment && screen(main).getView() != null);
        return (SearchMomentsFragment) screen(main);
    }

    /** Types the query; the screen searches once the typing pauses. */
    private static void type(SearchMomentsFragment search, String query) {
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText(query);
    }

    @Test
    public void searchFindsMomentsByTheirText() {
        MainActivity main = signIn(MEMBER);
        SearchMomentsFragment search = openSearch(main);
        type(search, "game");
        waitUntil("the match", () -> texts(search.getView()).contains("Anyone up for a game on Thursday evening?"));
        // A moment without the query word is left out.
        assertFalse(texts(search.getView()).contains("Tuesday group: coffee is on me next week."));
    }

    @Test
    public void searchSaysWhenNothingMatchesAndResetsWhenCleared() {
        MainActivity main = signIn(MEMBER);
        SearchMomentsFragment search = openSearch(main);
        // The queries follow each other in the same field, so each wait looks for a text that only
        // the current query can produce.
        type(search, "zebra");
        waitUntil("no results", () -> texts(search.getView()).contains(main.getString(R.string.common_status_no_results)));
        type(search, "coffee");
        waitUntil("the match", () -> texts(search.getView()).contains("Tuesday group: coffee is on me next week."));
        // Clearing the field empties the list and brings back the type-to-search prompt.
        type(search, "");
        waitUntil("the list to clear", () -> !texts(search.getView()).contains("Tuesday group: coffee is on me next week."));
        assertTrue(texts(search.getView()).contains(main.getString(R.string.common_type_to_search)));
    }
}
