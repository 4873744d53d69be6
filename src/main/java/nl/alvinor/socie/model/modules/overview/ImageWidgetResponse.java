/*
 * Overview widget that refers to a single image by its id.
 */
package nl.alvinor.socie.model.modules.overview;

public class ImageWidgetResponse extends OverviewWidgetResponse {

    public String image_id;
}
