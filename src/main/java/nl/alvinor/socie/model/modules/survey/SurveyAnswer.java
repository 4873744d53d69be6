/*
 * Holds one survey answer record, linked by id strings to its community, module, page and survey,
 * with a title and the memberships attached to it.
 */
package nl.alvinor.socie.model.modules.survey;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class SurveyAnswer extends AbstractSavableObject {

    public String title;
    public String community_id;
    public String module_id;
    public String page_id;
    public String survey_id;
    /**
     * Each entry pairs an id string with an AppendedMembership; the array stays null until
     * something assigns it.
     */
    public SurveyAnswersMembership[] memberships;


    public static class SurveyAnswersMembership {
        public String _id;
        public AppendedMembership appendedMembership;
    }
}
