package com.quasavex.camera;

/**
 * Which of the device cameras the decoder uses.
 */
public enum CameraType {
    /** The camera on the back of the device, facing away from the user. */
    BackFacing,
    /** The camera on the screen side of the device, facing the user. */
    FrontFacing
}
