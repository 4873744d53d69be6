package nl.alvinor.socie.model.images_files;

import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * A stored file such as an uploaded video: its preview images and, for media, the duration in
 * seconds.
 */
public class File extends KeyId {
    private List<KeyId> images;
    /**
     * Primitive, so a missing duration reads as 0 seconds.
     */
    private int duration;

    public List<KeyId> getImages() {
        return images;
    }

    public int getDuration() {
        return duration;
    }
}
