package com.quasavex.util;

/**
 * An immutable width and height in pixels, such as a camera preview or decoder frame size.
 */
public class Size {

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the size as "WIDTHxHEIGHT", for example "1280x720".
     */
    @Override
    public String toString() {
        // Width comes first, so new Size(720, 1280) gives "720x1280" and new Size(1280, 720) gives
        // "1280x720".
        return width + "x" + height;
    }
}
