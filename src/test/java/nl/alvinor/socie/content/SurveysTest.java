/*
 * Tests the surveys module against the shared backend store: changing a member's vote, answering
 * an anonymous poll, and a closed survey that refuses votes. The vote test changes the store
 * through the app and then restores MARK's votes on SHIRT_SURVEY, so later tests start from the
 * seeded data.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.surveys.SurveyFragment;

public class SurveysTest extends ContentTest {
    private static final String SURVEYS_MODULE = "5c2d40000000000000000009";
    private static final String SHIRT_SURVEY = "5c2dc0000000000000000001";
    private static final String MARK = "5c2d30000000000000000002";

    /**
     * Opens the surveys list, waits for the title to load, taps it and checks that a
     * SurveyFragment opened. Returns that screen.
     */
    private static Fragment openSurvey(MainActivity main, String title) {
        main.openModule(SURVEYS_MODULE);
        Fragment surveys = shown(main);
        waitForText(surveys.requireView(), title);
        click(surveys.requireView(), title);
        Fragment survey = shown(main);
        assertTrue(survey instanceof SurveyFragment);
        return survey;
    }

    /**
     * Reads from the store every vote that MARK cast on SHIRT_SURVEY. The waits below poll it to
     * see what the app saved.
     */
    private static List<ObjectNode> marksVotes() {
        return backend().getStore().find("surveyVotes", v -> SHIRT_SURVEY.equals(v.path("survey_id").asText()) && MARK.equals(v.path("membership_id").asText()));
    }

    @Test
    public void memberChangesVote() {
        // The seeded vote is copied before the test so the finally block can put it back. get(0)
        // needs at least one such vote in the seed.
        ObjectNode seedVote = marksVotes().get(0).deepCopy();
        try {
            MainActivity main = signIn(MEMBER);
            View survey = openSurvey(main, "New club shirt colour").requireView();
            waitUntil("the vote", () -> survey.findViewById(R.id.tvEdit).getVisibility() == View.VISIBLE);
            survey.findViewById(R.id.tvEdit).performClick();
            // Tapping edit withdraws the vote. Both the store and the hidden edit link must show
            // it gone before a new answer is picked.
            waitUntil("the vote withdrawn", () -> marksVotes().isEmpty() && survey.findViewById(R.id.tvEdit).getVisibility() == View.GONE);

            click(survey, "White");
            survey.findViewById(R.id.btnVote).performClick();
            waitUntil("the new vote", () -> marksVotes().size() == 1);
            assertEquals("5c2dc1000000000000000003", marksVotes().get(0).path("answer_id").asText());
        } finally {
            // Removes whatever vote the test left, then reinserts the copy. The store holds the
            // seeded vote again even if an assertion failed midway.
            backend().getStore().removeWhere("surveyVotes", v -> SHIRT_SURVEY.equals(v.path("survey_id").asText()) && MARK.equals(v.path("membership_id").asText()));
            backend().getStore().insert("surveyVotes", seedVote);
        }
    }

    @Test
    public void anonymousSurveyOpensNoRespondentList() {
        MainActivity main = signIn(MEMBER);
        click(openMenu(main), "Polls");
        View surveys = shown(main).requireView();
        waitForText(surveys, "Best time for club nights");
        click(surveys, "Best time for club nights");
        View survey = shown(main).requireView();
        waitForText(survey, "Thursday");
        click(survey, "Thursday");
        // A tap on an answer of an anonymous survey must start no other screen, such as a list of
        // who voted.
        assertNull(nextStarted(main));
    }

    @Test
    public void closedSurveyTakesNoVote() {
        MainActivity main = signIn(ADMIN);
        View survey = openSurvey(main, "Best time for club nights").requireView();
        waitForText(survey, "Tuesday");
        assertTrue(texts(survey).contains("Closed"));
        click(survey, "Tuesday");
        // The survey is closed, so picking an answer leaves the vote button hidden and no edit
        // link appears.
        assertEquals(View.GONE, survey.findViewById(R.id.btnVote).getVisibility());
        assertFalse(survey.findViewById(R.id.tvEdit).getVisibility() == View.VISIBLE);
    }
}
