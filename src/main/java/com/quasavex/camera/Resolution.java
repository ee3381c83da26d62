package com.quasavex.camera;

/**
 * Frame sizes the decoder can request from the camera. The camera uses the supported preview size
 * closest to the one requested.
 */
public enum Resolution {
    /** 640 x 480 (VGA). */
    Resolution_640x480,
    /** 1280 x 720 (HD). */
    Resolution_1280x720,
    /** 1920 x 1080 (Full HD). */
    Resolution_1920x1080,
    /** 3840 x 2160 (4K UHD). */
    Resolution_3840x2160
}
