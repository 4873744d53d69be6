/*
 * Checks the news module from a member's view: an item in its list opens as an article with its
 * full text, and the toolbar search finds items by a word in their title. Each step reads the
 * screen now on top with shown(main), so a tap must come before the next lookup.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentArticle;

public class NewsTest extends ContentTest {
    private static final String NEWS_MODULE = "5c2d40000000000000000002";

    @Test
    public void newsTabOpensArticle() {
        MainActivity main = signIn(MEMBER);
        main.openModule(NEWS_MODULE);
        Fragment news = shown(main);
        // The list loads its items after opening, so the title is awaited before it is tapped.
        waitForText(news.requireView(), "New court booking rules");
        click(news.requireView(), "New court booking rules");
        Fragment article = shown(main);
        assertTrue(article instanceof FragmentArticle);
        waitForText(article.requireView(), "From next month you can book at most two hours per day, to give everyone a turn.");
    }

    @Test
    public void searchFindsNewsByWord() {
        MainActivity main = signIn(MEMBER);
        main.openModule(NEWS_MODULE);
        Fragment news = shown(main);
        ((Toolbar) news.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText("renovation");
        waitForText(search.requireView(), "Club house renovation");
        // A search for "renovation" must not bring along the other item, whose title lacks that
        // word.
        assertFalse(texts(search.requireView()).contains("New court booking rules"));
    }
}
