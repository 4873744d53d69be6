package com.arasthel.spannedgridlayoutmanager;

/**
 * Part of the stand-in for spannedgridlayoutmanager (not served by the registry; see
 * SpannedGridLayoutManager): the number of grid cells an item covers, across (width) and down
 * (height).
 */
public class SpanSize {

    private final int width;
    private final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
