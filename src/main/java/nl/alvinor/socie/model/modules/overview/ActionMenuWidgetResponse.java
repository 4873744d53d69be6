/*
 * Overview widget carrying the action menu options to show.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.nested.ActionMenuOption;

public class ActionMenuWidgetResponse extends OverviewWidgetResponse {
    public ActionMenuOption[] options;
}
