/*
 * Overview widget carrying an array of moments.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.moments.Moment;

public class MomentsWidgetResponse extends OverviewWidgetResponse {

    public Moment [] moments;
}
