/*
 * Two orderings for album content: OLD and NEW.
 */
package nl.alvinor.socie.model.modules.media;

public enum MediaAlbumSort {
    OLD,
    NEW
}
