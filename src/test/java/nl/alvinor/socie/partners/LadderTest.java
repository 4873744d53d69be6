/*
 * Tests the ladder league flow for a member: challenging a higher player from the standings,
 * entering a score for that match and opening the matches list. lastMatch reads the league's
 * matches array from the store after each step. findEdit finds the score dialog's text fields,
 * which the test then reaches by their position in their parent.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.module.allunited.ladderleagues.TennisLadderLeagueMatchesFragment;

/** The ladder league; challenging a player higher up and entering the score. */
public class LadderTest extends PartnerScreens {

    /**
     * The test takes the last element of matches as the newest match; on an empty array the index
     * is -1 and get returns null.
     */
    private static JsonNode lastMatch() {
        JsonNode matches = backend().getStore().get("ladderLeagues", "5c2dfc000000000000000001").path("matches");
        return matches.get(matches.size() - 1);
    }

    /**
     * Depth-first search that returns the first EditText under root, visiting children in order;
     * it returns null when there is none.
     */
    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void memberChallengesAndEntersScore() {
        MainActivity main = signIn(MEMBER);
        openModule(main, "LADDERLEAGUE");
        View ladder = shown(main, FragmentTennisLadderLeagueStandings.class).getView();
        View participants = ladder.findViewById(R.id.participants_list);
        waitForText(participants, "4. Mark Jansen");
        // players up to three places higher can be challenged; those below can't
        assertNull(findText(((LinearLayout) participants).getChildAt(4), "Tap to challenge"));
        tap(participants, "3. Daan Visser");
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals("Challenge Daan Visser?", String.valueOf(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText()));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The new match names the challenged player's reference, which confirms that the challenge
        // was stored.
        waitUntil("the challenge", () -> "AU1006".equals(lastMatch().path("challengedExternalReference").asText()));

        // The member's own match block appears only after the challenge is known to the screen.
        waitUntil("the member's match", () -> ladder.findViewById(R.id.my_match_view_group).getVisibility() == View.VISIBLE);
        assertEquals(true, text(ladder, R.id.my_match_text_view).contains("Mark Jansen - Daan Visser"));
        click(ladder.findViewById(R.id.score_button));
        AlertDialog score = (AlertDialog) dialog();
        // The score fields share one parent, found through the first EditText; child 0 takes the
        // challenger's result and child 1 the other player's.
        LinearLayout fields = (LinearLayout) findEdit(score.getWindow().getDecorView()).getParent();
        ((EditText) fields.getChildAt(0)).setText("6-4 6-4");
        ((EditText) fields.getChildAt(1)).setText("4-6 4-6");
        click(score.getButton(AlertDialog.BUTTON_POSITIVE));
        // challengerSubmitted turns true once the member's score is stored, and the stored result
        // must match child 0's text.
        waitUntil("the score", () -> lastMatch().path("challengerSubmitted").asBoolean());
        assertEquals("6-4 6-4", lastMatch().path("challengerResult").asText());
        // The score button hides once the member has submitted.
        waitUntil("the score button to go", () -> ladder.findViewById(R.id.score_button).getVisibility() == View.GONE);

        click(ladder.findViewById(R.id.matches_button));
        View matches = shown(main, TennisLadderLeagueMatchesFragment.class).getView();
        waitForText(matches, "Anna de Vries");
    }
}
