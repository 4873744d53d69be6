package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * One size of an image: its address and its size in pixels.
 */
public class ImageItem implements Serializable {

    private String url;
    /**
     * Plain ints, so an unknown size reads as 0; guard against that before dividing for an aspect
     * ratio.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
