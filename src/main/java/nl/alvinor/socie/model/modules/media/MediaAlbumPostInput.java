/*
 * Request body for creating a media album. The title starts empty, sorting defaults to OLD and
 * editing defaults to ADMINS.
 */
package nl.alvinor.socie.model.modules.media;

import nl.alvinor.socie.model.nested.KeyId;

public class MediaAlbumPostInput {
    public String title = "";
    public String summary;
    public KeyId[] groups;
    public String publishDate;
    public MediaAlbumSort sortBy = MediaAlbumSort.OLD;
    public MediaAlbumEditBy editBy = MediaAlbumEditBy.ADMINS;
}
