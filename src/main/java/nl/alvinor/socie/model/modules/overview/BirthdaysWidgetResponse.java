/*
 * Overview widget carrying birthdays; its module_id and title fields hide the same-named fields of
 * the base class.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.Birthday;

public class BirthdaysWidgetResponse extends OverviewWidgetResponse {
    public Birthday [] birthdays;
    public String module_id;
    public String title;
}
