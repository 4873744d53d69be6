/*
 * Four edit-permission choices for a media album: admins, disabled, everyone or groups.
 */
package nl.alvinor.socie.model.modules.media;

public enum MediaAlbumEditBy {
    ADMINS,
    DISABLED,
    EVERYONE,
    GROUPS
}
