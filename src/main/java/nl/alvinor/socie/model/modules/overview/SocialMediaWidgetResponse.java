/*
 * Overview widget carrying an array of social media items.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.media.Social;

public class SocialMediaWidgetResponse extends OverviewWidgetResponse {

    public Social[] items;
}
