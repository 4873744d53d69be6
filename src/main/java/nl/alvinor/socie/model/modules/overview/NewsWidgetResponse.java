/*
 * Overview widget carrying news articles with flags for commenting and for hiding publish dates.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.News;

public class NewsWidgetResponse extends OverviewWidgetResponse {
    public News[] articles;
    public boolean canComment;
    public boolean isPublishDateHidden;
}
