package com.quasavex.camera;

/**
 * Focus modes the decoder can ask the camera for.
 */
public enum Focus {
    /** Continuous autofocus, or single-shot autofocus where the camera has no continuous mode. */
    Focus_Auto,
    /** A fixed lens position, set through the focus distance where the camera supports it. */
    Focus_Fix,
    /** Autofocus limited to far distances. */
    Focus_Far
}
