package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Interface to the native decoder library for decoding 1D and 2D symbols
 * using the device's camera.
 */
public class CortexDecoderLibrary {

    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;

    static final LicenseType licenseType = LicenseType.CD_License_EDK;

    private static boolean licenseActivated = false;

    Handler cameraHandler;
    private Handler decodeHandler;
    private int decodingState;
    private boolean decodingEnabled;
    private int decodeState;
    private Rect cropRect;
    private String charsetName;
    private CortexDecoderLibraryCallback callback;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Focus focusMode;
    boolean torchOn;
    Context context;
    float focusDistance;
    private boolean cameraOpen2;
    int autoFocusDelay;

    private CameraWrapper cameraWrapper;
    private boolean autoFocusResetByCount;
    private int consecutiveFailures;

    private int previewWidth;
    private int previewHeight;
    private Handler mainHandler;

    private StreamConfigurationMap streamConfigMap;

    boolean cameraOpen;
    private boolean cameraRunning;
    boolean previewRunning;
    private ConditionVariable cameraClosed;
    private int decodeLimit;

    private int frameHeight;

    private static NativeLib nativeLib;
    private static String licenseKey;
    private static String licenseKey2;

    class Camera2 implements CameraWrapper {

        String afModeToString(int afMode) {
            switch (afMode) {
                case CameraMetadata.CONTROL_AF_MODE_OFF:
                    return "CONTROL_AF_MODE_OFF";
                case CameraMetadata.CONTROL_AF_MODE_AUTO:
                    return "CONTROL_AF_MODE_AUTO";
                case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
                case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
                case CameraMetadata.CONTROL_AF_MODE_EDOF:
                    return "CONTROL_AF_MODE_EDOF";
                case CameraMetadata.CONTROL_AF_MODE_MACRO:
                    return "CONTROL_AF_MODE_MACRO";

                default:
                    return "UNKNOWN";
            }
        }

        String awbModeToString(int awbMode) {
            switch (awbMode) {
                case CameraMetadata.CONTROL_AWB_MODE_AUTO:
                    return "CONTROL_AWB_MODE_AUTO";
                case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                    return "CONTROL_AWB_MODE_INCANDESCENT";
                case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                    return "CONTROL_AWB_MODE_FLUORESCENT";
                case CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                    return "CONTROL_AWB_MODE_WARM_FLUORESCENT";
                case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                    return "CONTROL_AWB_MODE_DAYLIGHT";
                case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    return "CONTROL_AWB_MODE_CLOUDY_DAYLIGHT";
                case CameraMetadata.CONTROL_AWB_MODE_TWILIGHT:
                    return "CONTROL_AWB_MODE_TWILIGHT";
                case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                    return "CONTROL_AWB_MODE_SHADE";
                case CameraMetadata.CONTROL_AWB_MODE_OFF:
                    return "CONTROL_AWB_MODE_OFF";
            }
            return "UNKNOWN";
        }

        int awbModeFromString(String awbMode) {
            if (awbMode.equals("CONTROL_AWB_MODE_OFF")) {
                return CameraMetadata.CONTROL_AWB_MODE_OFF;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_AUTO")) {
                return CameraMetadata.CONTROL_AWB_MODE_AUTO;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
                return CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
                return CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
                return CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
                return CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
                return CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_TWILIGHT")) {
                return CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
            }
            if (awbMode.equals("CONTROL_AWB_MODE_SHADE")) {
                return CameraMetadata.CONTROL_AWB_MODE_SHADE;
            }
            // Unknown names fall back to automatic white balance
            return CameraMetadata.CONTROL_AWB_MODE_AUTO;
        }

        boolean hasFocusSupportedCamera() {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            CameraCharacteristics camCharacteristics;
            try {
                if (cameraManager != null) {
                    // Returns true as soon as any camera on the device supports focus distance,
                    // not only the camera in use.
                    for (String cameraID : cameraManager.getCameraIdList()) {
                        camCharacteristics = cameraManager.getCameraCharacteristics(cameraID);
                        if (isFocusDistanceSupported(camCharacteristics)) {
                            return true;
                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            return false;
        }

        ByteBuffer frameBuffer;
        private byte frameBytes[];
        Size previewSize;
        Size pictureSize;

        CaptureRequest.Builder requestBuilder;
        private CameraCharacteristics characteristics;
        private CameraManager cameraManager;
        private ImageReader imageReader;
        CameraDevice cameraDevice;
        CameraCaptureSession captureSession;
        TextureView cameraPreview;
        CountDownLatch openLatch = new CountDownLatch(1);

        @Override
        public View getCameraPreview() {
            if (cameraPreview == null) {
                cameraPreview = new CameraPreview(context);
            }
            return cameraPreview;
        }

        void initPreview() {
            // The preview view is created lazily and reused, so a listener set here replaces any
            // earlier one.
            cameraPreview = (TextureView) getCameraPreview();
            cameraPreview.setSurfaceTextureListener(new PreviewSurfaceListener(this));
            openCamera();
        }

        final boolean isAfModeSupported(int afMode) {
            try {
                // A missing key leads to a null array, and that exception is caught, so the mode
                // is reported as unsupported.
                int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (int availableMode : modes) {
                    if (afMode == availableMode) {
                        Debug.debug("CDL.Camera2", "AF mode " + afModeToString(availableMode) + " is supported");
                        return true;
                    }
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }

            Debug.debug("CDL.Camera2", "AF mode " + afModeToString(afMode) + " is not supported");
            return false;
        }

        final void scheduleAutoFocusReset() {
            // This runs after autoFocusDelay milliseconds on the camera thread. Calling it twice
            // queues two resets.
            cameraHandler.postDelayed(autoFocusResetTask, autoFocusDelay);
        }

        Runnable autoFocusResetTask = new AutoFocusResetTask(this);

        private boolean isFocusDistanceSupported(CameraCharacteristics characteristics) {
            boolean supported = false;
            try {
                int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                switch (hardwareLevel) {

                    // For a full-featured camera, focus distance is assumed to be supported
                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                        supported = true;
                        break;

                    // For LEGACY devices, we'll not use focus distance
                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                        break;

                    default:
                        // Otherwise rely on the reported minimum focus distance
                        supported = getMinimumFocusDistance(characteristics) > 0f;
                        break;
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                supported = false;
                Debug.debug("CDL.Camera2", "Focus distance not supported");
            }
            return supported;
        }

        final void checkFocusCalibration() {
            try {
                int focusCalibration = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                Debug.debug("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + focusCalibration);
                if (focusCalibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED) {
                    Debug.warn("CDL.Camera2", "Lens focus distance is uncalibrated!");
                }
            } catch (Exception e){
                Debug.warn("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }

        final void logAfModes() {
            try {
                int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (int afMode : modes) {
                    Debug.debug("CDL.Camera2", "AF available mode: " + afModeToString(afMode));
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }

        private boolean isNexus7Device() {
            if (Build.MODEL.equals("Nexus 7")) {
                return true;
            }
            // The result of this comparison is discarded, so only "Nexus 7" returns true.
            Build.MODEL.equals("Nexus 5");
            return false;
        }

        final float getMinFocusDistance() {
            return getMinimumFocusDistance(characteristics);
        }

        final void stopCameraPreviewSynchronous3 () {
            Debug.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");

            previewRunning = false;

            if (captureSession != null) {
                try {
                    // Aborting pending captures before stopping is only done on devices that
                    // report they need it.
                    if (DeviceInfo.needsAbortCaptures()) {
                        Debug.debug("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    Debug.error("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", e);
                }
                // The session is closed even if stopping the repeating request failed.
                captureSession.close();
                captureSession = null;
            }

            // The reader is closed under the image lock, so it cannot be closed while frame code
            // holding the same lock is using it.
            synchronized (imageLock) {
                if (imageReader != null) {
                    imageReader.close();
                    Debug.debug("CDL.Camera2", "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }

        private void applyFocus(Focus focus) {
            try {
                if (focus == Focus.Focus_Fix) {
                    if (supportsFocusDistance()) {
                        float minFocusDistance = getMinFocusDistance();
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);  // turn off autofocus
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");

                        float diopters = inchesToDiopter((double) focusDistance);
                        // Larger diopter values mean closer focus, so taking the minimum keeps the
                        // request no closer than the lens minimum focus distance.
                        float usedDistance = Math.min(diopters, minFocusDistance); // Never set focus beyond camera limits
                        double inches = diopterToInches(usedDistance);

                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, usedDistance);
                        Debug.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + usedDistance + " diopters (" + inches + " inches)");
                    } else {
                        // Fixed focus falls back to continuous autofocus when the lens cannot be
                        // set to a distance. If neither continuous mode is supported, the AF mode
                        // is left as it was.
                        focus = Focus.Focus_Auto;
                    }
                }
                if (focus == Focus.Focus_Auto) {
                    if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    } else if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                    }
                }
                // Every focus change is applied by re-sending the repeating request. Failures,
                // including a null session, are only logged.
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in update Camera focus: " + e);
            }
        }

        final boolean supportsFocusDistance() {
            return isFocusDistanceSupported(characteristics);
        }

        final void setCenterFocus3() {
            try {
                Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point focusCenter = new Point(sensorSize.centerX(), sensorSize.centerY());
                android.util.Size afSize = new android.util.Size(500, 500);
                // An AF region is set only when the camera accepts at least one. It is a 500x500
                // box at the centre of the active sensor array with weight 1.
                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                    MeteringRectangle rect = new MeteringRectangle(focusCenter, afSize, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rect});
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "Error in setCenterFocus: " + e);
            }
        }

        final void setCenterMetering3() {
            try {
                Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (sensorSize == null)
                    return;
                Point focusCenter = new Point(sensorSize.centerX(), sensorSize.centerY());
                android.util.Size afSize = new android.util.Size(500, 500);

                // This uses the same centre box as the focus region, but only when AE regions are
                // accepted.
                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                    MeteringRectangle rect = new MeteringRectangle(focusCenter, afSize, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{rect});
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "Error in setCenterMetering(): " + e);
            }
        }

        private void reapplyRepeatingRequest() {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (CameraAccessException e) {
                Debug.error("CDL.Camera2", "Error in modifyCaptureSession:", e);
                // Only the session is dropped on failure. The device stays open, so a new session
                // can be built without reopening the camera.
                captureSession.close();  // closing session, but not the device
                captureSession = null;
                previewRunning = false;
            }
        }

        CameraCaptureSession.CaptureCallback captureCallback = new FocusCaptureCallback(this);

        int afTriggerCount = 0;
        int captureState = 0;

        private void setVideoStabilization(boolean videoStabilizationOn) {
            Integer videoStabilizationMode;
            Integer opticalStabilizationMode;

            try {
                if (videoStabilizationOn) {
                    // Prefer optical stabilization when the lens offers it.
                    int[] modes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    // The available-modes list always contains OFF, so more than one entry means
                    // the ON mode exists.
                    if (modes.length > 1) {
                        videoStabilizationMode = CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
                        opticalStabilizationMode = CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON;
                    } else {
                        // If optical stabilization isn't available, use electronic video stabilization
                        modes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                        if (modes.length > 1) {
                            videoStabilizationMode = CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON;
                            opticalStabilizationMode = CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF;
                        } else {
                            // When neither kind of stabilization is available, the request is left
                            // unchanged.
                            return;     // If both stabilization modes are unavailable we return.
                        }
                    }
                } else {
                    // Turning both stabilization modes off.
                    videoStabilizationMode = CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
                    opticalStabilizationMode = CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF;
                }

                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, videoStabilizationMode);
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, opticalStabilizationMode);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setBestVideoStabilization(" + videoStabilizationOn + "): " + e);
            }
        }

        /**
         * Copies the cropped planes of the image into one byte array: the first plane as is,
         * followed by the second and third planes interleaved.
         *
         * @param image
         */
        private byte[] extractImageBytes(Image image) {
            Rect crop = image.getCropRect();
            int format = image.getFormat();
            int width = crop.width();
            int height = crop.height();
            Image.Plane[] planes= image.getPlanes();
            int planeWidth;
            int planeHeight;
            ByteBuffer planeBuffer;
            int planeRowStride;
            int planePixelStride;
            // A single scratch row sized from the first plane's row stride serves every plane.
            // This relies on no later plane's row being wider than the first plane's.
            byte[] rowData = new byte[planes[0].getRowStride()];

            // Output size comes from the format's bits per pixel, so a 640x480 frame at 12 bits
            // per pixel gives 640*480*12/8 = 460800 bytes. Only a format with a full first plane
            // and two half-size planes fills it exactly.
            byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];

            int offset = 0;
            int outputStride = 1;
            for(int channelIdx = 0;channelIdx < planes.length; channelIdx++) {
                switch(channelIdx) {
                    case 0:
                        offset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        // The second plane is written to the odd bytes after the first plane and
                        // the third plane to the even bytes. The two half-size planes therefore
                        // end up interleaved into one block that starts right after width*height.
                        offset = width * height + 1;
                        outputStride = 2;
                        break;
                    case 2:
                        offset = width * height;
                        outputStride = 2;
                        break;
                }

                planeBuffer = planes[channelIdx].getBuffer();
                planeRowStride = planes[channelIdx].getRowStride();
                planePixelStride = planes[channelIdx].getPixelStride();

                // Every plane after the first is subsampled by two in both directions. For a
                // 641-wide crop the chroma width is 320, and the odd column is dropped.
                planeWidth = (channelIdx == 0) ? width : width / 2;
                planeHeight = (channelIdx == 0) ? height : height / 2;

                // crop.top and crop.left give the top left corner of the area to copy
                planeBuffer.position(
                        (crop.top >> (channelIdx == 0 ? 0 : 1)) * planeRowStride
                                + (crop.left >> (channelIdx == 0 ? 0 : 1)) * planePixelStride);
                for(int i = 0; i < planeHeight; i++) {
                    int elementsLength;
                    if (planePixelStride == 1 && outputStride == 1) {
                        //optimize copy process when planePixelStride and outputStride are both 1
                        planeBuffer.get(data, offset, planeWidth);
                        offset += planeWidth;
                        elementsLength = planeWidth;
                    } else {
                        // Bytes spanned by one row of samples, without the padding after the last
                        // sample. Eight samples at pixel stride 2 span 7*2+1 = 15 bytes. Reading a
                        // full 16 could run past the end of the buffer on the last row.
                        elementsLength = (planeWidth - 1) * planePixelStride + 1;
                        planeBuffer.get(rowData, 0, elementsLength);
                        for (int j = 0; j < planeWidth; j++) {
                            data[offset] = rowData[j * planePixelStride];
                            offset += outputStride;
                        }
                    }
                    // The skip to the next row start is left out after the final row. Moving past
                    // the buffer limit there would throw.
                    if (i < planeHeight - 1) {
                        planeBuffer.position(planeBuffer.position() + planeRowStride - elementsLength);
                    }
                }
            }

            return data;
        }

        final Object imageLock = new Object();
        private StreamConfigurationMap configMap;

        /**
         * Callback for ImageReader frames.
         *
         * @param reader
         */
        void onPreviewFrame3(ImageReader reader) {
            Image image = null;
            Debug.verbose("CDL.Camera2", "cameraV2 onPreviewFrame()");
            try {
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Could not acquire image: " + e);
                return;
            }
            // A frame taken while decoding is off must still be closed. Otherwise the reader runs
            // out of images and stops delivering frames.
            if (!decodingEnabled) {
                image.close();
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            final int width = image.getWidth();
            final int height = image.getHeight();
            image.getPlanes()[0].getRowStride();
            Debug.debug("CDL.Camera2", "width:" + width + ", height:" + height);
            frameBytes = extractImageBytes(image);
            // The direct buffer handed to the decoder is reused and only reallocated when the
            // frame size changes.
            if (frameBuffer == null || frameBuffer.capacity() != frameBytes.length) {
                frameBuffer = ByteBuffer.allocateDirect(frameBytes.length);
            }

            // The frame is copied only when a decode has been requested (state 1). A decode that
            // is still running reads the old buffer contents undisturbed.
            if (decodingState == 1){
                frameBuffer.rewind();
                frameBuffer.put(frameBytes);
                frameBuffer.rewind();
            }

            // The image is closed before the decode is posted, so the reader can reuse it. The
            // decoder only ever sees the copied bytes.
            image.close();

            // This is checked again because decoding may have been turned off while the frame was
            // being copied.
            if (decodingEnabled == false) {
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }
            if (decodingState == 1) {
                // Clearing the state here lets one decode run at a time. Frames that arrive before
                // it is set back to 1 are not decoded.
                decodingState = 0;
                if (autoFocusResetByCount == true) {
                    // After 20 or more consecutive frames with no reset, autofocus is switched to
                    // AUTO and retriggered once. The counter keeps growing here, so it has to be
                    // reset somewhere else for this not to fire on every frame.
                    if (consecutiveFailures >= 20) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        autoFocusResetTask.run();
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
                            captureSession.capture(requestBuilder.build(), captureCallback, cameraHandler);
                        } catch (Exception e) {
                            Debug.verbose("CDL.Camera2", "onPreview Frame error in Autofocus reset by count");
                        }
                    }
                    consecutiveFailures++;
                }
                // Post a decode attempt so it doesn't block further camera buffers from being sent.
                decodeHandler.post(new FrameReadyTask(this, width, height));
            }
        }

        final synchronized void releaseCameraSynchronous3 () {
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                streamConfigMap = null;
            }
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            // The closed signal is opened even when no device was open, so anyone waiting on it
            // never blocks on a camera that is already released.
            cameraClosed.open();
        }

        void tryConfigPreviewSize() {
            if (configMap == null) {
                Debug.error("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }
            // The preview size is picked only once, after the picture size is known, and then
            // stays set until cleared.
            if (pictureSize != null && previewSize == null) {
                Size decoderSize = currentSizeOfDecoderVideo();
                Size fixedSize = Utilities.fixSize(pictureSize, cameraWrapper);
                // The aspect ratio is height over width from the adjusted picture size. For
                // 1920x1080 this is 1080/1920 = 0.5625.
                double aspectRatio = fixedSize.height * 1.0 / fixedSize.width;
                previewSize = findBestPreviewSize(configMap.getOutputSizes(SurfaceTexture.class), decoderSize, aspectRatio);
                if (previewSize != null) {
                    previewHeight = previewSize.height;
                    previewWidth = previewSize.width;
                } else {
                    previewHeight = decoderSize.height;
                    previewWidth = decoderSize.width;
                }
                // The new size is published on the main thread because views can only be resized
                // there.
                mainHandler.post(new PreviewSizeUpdater(this));
            }
        }

        @Override
        public Size getClosestPreviewSize(int width, int height) {
            StreamConfigurationMap map = configMap;
            if (map == null) {
                return null;
            }
            return findClosestSize(map.getOutputSizes(SurfaceHolder.class), width, height);
        }

        @Override
        public String getCurrentFocusMode() {
            switch (focusMode) {
                case Focus_Auto:
                    return "auto";
                case Focus_Fix:
                    return "fixed";
                case Focus_Far:
                    return "far_auto";
                default:
                    return "unknown";
            }
        }

        @Override
        public int getDisplayOrientationWrtCamera() {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int displayRotation = 0;
            if (windowManager == null) {
                return 0;
            }
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
            }
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Debug.debug("CDL.Camera2", "Camera rotation " + sensorOrientation);
            Debug.debug("CDL.Camera2", "Display rotation " + displayRotation);
            // Front-facing cameras are mirrored, so their rotation is compensated the other way
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                // Front cameras are handled as mirrored. With a sensor at 270 and the display at
                // 90 this gives (360 - 0) % 360 = 0, and the outer modulo turns 360 into 0.
                return (360 - (sensorOrientation + displayRotation) % 360) % 360;
            }
            // Adding 360 keeps the result non-negative. A sensor at 90 with the display at 270
            // gives (90 - 270 + 360) % 360 = 180.
            return (sensorOrientation - displayRotation + 360) % 360;
        }

        @Override
        public int[] getExposureCompensationRange() {
            try {
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                // A null result means the range is not reported. Callers must handle null as well
                // as an empty range.
                if (range == null) {
                    return null;
                }
                return new int[]{range.getLower(), range.getUpper()};
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in getExposureCompensationRange(): " + e);
                return null;
            }
        }

        @Override
        public float getExposureStep() {
            try {
                return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in getExposureStep(): " + e);
                // A step of 0 is returned when the camera does not report one.
                return 0.0F;
            }
        }
    }
}
