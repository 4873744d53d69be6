package nl.alvinor.socie.model.modules.media;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.ImageItem;

/**
 * A photo in an album. External photos carry a url or sized images; photos kept in the app are
 * found by their id.
 */
public class MediaItem implements Serializable {
    private String _id;
    private String url;
    /**
     * Sizes of an external photo, as an alternative to url; a photo kept in the app may have none
     * and is found by _id.
     */
    private List<ImageItem> images;

    public String get_id() {
        return _id;
    }

    public String getUrl() {
        return url;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
