/*
 * Finds one answer in the survey answers already cached in DataController, using survey_id and
 * answer_id, and adds a WidgetMembership row for each respondent. Nothing is fetched here, so the
 * list shows only what was cached when the screen opened.
 */
package nl.alvinor.socie.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.survey.SurveyAnswer;
import nl.alvinor.socie.module.members.WidgetMembership;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The members who voted for one answer of a survey, taken from the answers the survey screen
 * loaded. A tap on a member opens the profile.
 */
public class ActSurveyRespondents extends AppCompatActivity {

    public ActSurveyRespondents() {
        super(R.layout.act_survey_respondents);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String surveyId = getIntent().getStringExtra("survey_id");
        String answerId = getIntent().getStringExtra("answer_id");

        SurveyAnswer answer = getAnswer(surveyId, answerId);
        // An unknown survey or answer id passes no title to the toolbar.
        ToolbarHelper.init(this, answer != null ? answer.title : null, true);

        LinearLayout respondentsContainer = findViewById(R.id.respondents_container);
        // A missing answer, a null memberships array and an empty array all count as no
        // respondents, and the empty text is shown instead.
        boolean hasRespondents = answer != null && answer.memberships != null && answer.memberships.length > 0;
        if (hasRespondents) {
            for (SurveyAnswer.SurveyAnswersMembership membership : answer.memberships) {
                WidgetMembership widgetMembership = new WidgetMembership(this);
                widgetMembership.setMembership(membership.appendedMembership);
                // The widget is its own click listener, so it handles the tap itself.
                widgetMembership.setOnClickListener(widgetMembership);
                respondentsContainer.addView(widgetMembership);
            }
        }
        findViewById(R.id.empty_text_view).setVisibility(hasRespondents ? View.GONE : View.VISIBLE);

        UtilAnalytics.logScreen(this, "SURVEY_RESPONDENTS", "survey_id", surveyId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Linear search where the first answer with an equal id wins. Answers with a null id are
     * skipped, and the method returns null when the survey has no cached answers or nothing
     * matches, e.g. a null answerId never matches.
     */
    private static SurveyAnswer getAnswer(String surveyId, String answerId) {
        List<SurveyAnswer> answers = DataController.getInstance().getSurveyAnswers(surveyId);
        if (answers != null) {
            for (SurveyAnswer answer : answers) {
                if (answer.get_id() != null && answer.get_id().equals(answerId)) {
                    return answer;
                }
            }
        }
        return null;
    }
}
