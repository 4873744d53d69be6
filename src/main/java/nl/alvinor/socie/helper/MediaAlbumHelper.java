package nl.alvinor.socie.helper;

import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.media.MediaAlbum;

public final class MediaAlbumHelper {

    private MediaAlbumHelper() {
        // not initializable
    }

    /**
     * Whether the user may create albums and edit or remove them. This is a right of community
     * admins and the same for every album, so album may be null (e.g. before one exists).
     */
    public static boolean isAlbumModerator(MediaAlbum album) {
        // The album argument is never read; only the current user's admin role decides the answer.
        return SocieAuthHandler.getInstance().hasRole("admin");
    }
}
