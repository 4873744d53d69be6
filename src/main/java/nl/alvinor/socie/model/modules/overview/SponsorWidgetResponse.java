/*
 * Overview widget with no fields of its own, carrying only the shared order number, module id and
 * title.
 */
package nl.alvinor.socie.model.modules.overview;

public class SponsorWidgetResponse extends OverviewWidgetResponse {
}
