/*
 * Overview widget carrying an array of media albums.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.media.MediaAlbum;

@SuppressWarnings("unused")
public class AlbumsWidgetResponse extends OverviewWidgetResponse {

    public MediaAlbum[] albums;

}
