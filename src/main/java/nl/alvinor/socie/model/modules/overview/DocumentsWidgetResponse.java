/*
 * Overview widget carrying documents and a flag for whether commenting is allowed.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.documents.Document;

public class DocumentsWidgetResponse extends OverviewWidgetResponse {
    public Document[] documents;
    public boolean canComment;
}
