package com.quasavex.camera;

import android.view.View;

import com.quasavex.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera operations the decoder needs, so that the same decoder code runs on the legacy
 * android.hardware.Camera API and on the camera2 API. Settings that take no argument
 * (exposure compensation, fixed exposure time, focus distance, sensitivity boost) apply the value
 * the decoder has stored for them to the open camera.
 */
public interface CameraWrapper {

    /**
     * Opens the camera selected by the current camera type, if it isn't open already.
     *
     * @return true if the camera is open when the call returns
     */
    boolean openCamera();

    /**
     * Closes the camera and frees it for other apps.
     *
     * @param synchronous true to release on the calling thread, false to post the release to the
     *                    camera thread
     */
    void releaseCamera(boolean synchronous);

    /**
     * Starts showing frames in the preview view, opening the camera first if needed.
     */
    void startCameraPreview();

    /**
     * Stops the preview and turns the torch off.
     *
     * @param synchronous true to stop on the calling thread, false to post the stop to the camera
     *                    thread
     */
    void stopCameraPreview(boolean synchronous);

    /**
     * Starts handing preview frames to the decoder.
     */
    void startDecoding();

    /**
     * Stops handing preview frames to the decoder and drops the frames still queued.
     */
    void stopDecoding();

    /**
     * @return the view that shows the camera preview, created on first use
     */
    View getCameraPreview();

    /**
     * Switches to the camera facing the given way, restarting the preview and decoding if they
     * were running.
     *
     * @return false if the device has no such camera or it could not be opened
     */
    boolean setCameraType(CameraType cameraType);

    /**
     * @return true if the device has a camera facing the given way
     */
    boolean isCameraTypeSupported(CameraType cameraType);

    /**
     * Asks for the supported preview size closest to the given resolution and uses it for
     * decoding.
     */
    void setDecoderResolution(Resolution resolution);

    /**
     * @return the supported preview size closest to width x height, or null if none is known
     */
    Size getClosestPreviewSize(int width, int height);

    /**
     * @return the current preview size, or null if the camera can't report it
     */
    Size getPreviewSize();

    /**
     * @return the preview sizes the camera supports
     */
    List<Size> getSupportedResolution();

    /**
     * Rotation, in degrees clockwise (0, 90, 180 or 270), between the current display orientation
     * and the camera sensor.
     */
    int getDisplayOrientationWrtCamera();

    /**
     * Sets the focus mode.
     *
     * @return true if the camera accepted the mode
     */
    boolean setFocus(Focus focusMode);

    /**
     * @return true if the camera can focus in the given mode
     */
    boolean isFocusModeSupported(Focus focusMode);

    /**
     * @return the name of the focus mode in use, for example "auto" or "fixed"
     */
    String getCurrentFocusMode();

    /**
     * Applies the stored lens focus distance, turning autofocus off.
     */
    void setFocusDistance();

    /**
     * @return the lens focus distance range in diopters {nearest to infinity (0), closest}, empty
     * or null when the camera can't set it
     */
    float[] getFocusDistance();

    /**
     * @return true if the camera has a flash that can stay on as a torch
     */
    boolean hasTorch();

    /**
     * Turns the torch on or off.
     */
    void setTorch(boolean on);

    /**
     * @return true if the camera can zoom
     */
    boolean isZoomSupported();

    /**
     * Turns zoom on at the given level, or off.
     *
     * @param enabled false turns zoom off and ignores zoomValue
     * @param zoomValue the zoom level, in the units of {@link #getZoomRatios()}
     */
    void setCameraZoom(boolean enabled, float zoomValue);

    /**
     * @return the highest zoom level, or -1 if it can't be read
     */
    float getMaxZoom();

    /**
     * @return the zoom levels the camera offers, or null if they can't be read
     */
    float[] getZoomRatios();

    /**
     * Turns a white balance mode on, or goes back to the camera's own white balance.
     *
     * @param enabled false leaves the white balance to the camera and ignores mode
     * @param mode one of the names from {@link #getSupportedWhiteBalance()}
     */
    void setWhiteBalance(boolean enabled, String mode);

    /**
     * @return the names of the white balance modes the camera offers, or null if they can't be
     * read
     */
    String[] getSupportedWhiteBalance();

    /**
     * Applies the stored exposure compensation index, if the camera supports compensation.
     */
    void setExposureCompensation();

    /**
     * @return {lowest, highest} exposure compensation index, or null if it can't be read
     */
    int[] getExposureCompensationRange();

    /**
     * @return the exposure value, in EV, of one compensation step
     */
    float getExposureStep();

    /**
     * @return the exposure compensation in use, in EV
     */
    float getExposureValue();

    /**
     * Applies the stored fixed exposure time, turning auto exposure off, if the camera supports
     * it.
     */
    void setFixedExposureTime();

    /**
     * @return true if the camera can use a fixed exposure time
     */
    boolean isFixedExposureModeSupported();

    /**
     * @return the fixed exposure time in nanoseconds
     */
    long getFixedExposureTime();

    /**
     * @return {shortest, longest} exposure time in nanoseconds, or null if unsupported
     */
    long[] getFixedExposureTimeRange();

    /**
     * Applies the stored sensitivity (ISO) setting.
     */
    void setSensitivityBoost();

    /**
     * @return the sensitivity (ISO) settings the camera offers, as strings: the list of values on
     * the legacy camera API, {lowest, highest} on camera2; null if they can't be read
     */
    ArrayList<String> getSensitivityBoost();
}
