package com.quasavex.decoder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.Size;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cortex decoder library. The nested Camera2 class drives the device camera for the decoder.
 */
public class CortexDecoderLibrary {
    private static String licenseKey;
    private static String licenseKey2;

    /**
     * License type, initialized with CD_License_EDK
     */
    final static LicenseType licenseType = LicenseType.CD_License_EDK;

    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;

    private static NativeLib nativeLib;

    Context context;
    private Size imageSize; // Size of the images delivered by the ImageReader
    private String exposureSensitivity;
    private CortexDecoderLibraryCallback callback;
    private boolean decodingEnabled; // True while decoding is requested
    private boolean isActive;
    boolean torchOn;
    Focus focusMode;
    private boolean previewRequested; // True while camera preview is requested
    private int exposure;
    private CameraType cameraType;
    private int frameCount;
    private int decodeState;
    private Handler decodeHandler;
    private Resolution decoderResolution;

    // Camera2
    private StreamConfigurationMap streamConfigMap;
    private ConditionVariable cameraClosed;

    boolean releaseSynchronously;
    int exposureCompensation;
    float zoomLevel;
    Long fixedExposureTime;
    float focusDistance;
    boolean inverted;
    String focusName;
    boolean autoFocusAndInterval;
    boolean zoomEnabled;

    // Camera Variable States
    boolean previewRunning;
    private boolean cameraRunning;
    private String charsetName;
    private int decodingState;
    private Handler mainHandler;
    Handler cameraHandler;
    private HandlerThread cameraThread;

    LicenseCallback licenseCallback;

    /*
    Responsible for managing the camera video output stream
    */
    class Camera2 implements CameraWrapper {

        TextureView cameraPreview; // Used to display camera preview
        Size previewSize;

        private CameraManager cameraManager;
        private CameraCharacteristics characteristics;
        CameraDevice cameraDevice;
        CameraCaptureSession captureSession;
        CaptureRequest.Builder requestBuilder;
        private StreamConfigurationMap configMap;

        private ImageReader imageReader;
        CountDownLatch openLatch = new CountDownLatch(1);
        int errorCount = 0;

        /*
        Camera state change listener
        */
        private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);

        /**
         * Receives the frames produced by the ImageReader
         */
        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableListener(this);

        /*
        Gets the values of the camera exposure compensation

        */
        @Override
        public float getExposureValue() {
            try {
                float exposureStep = getExposureStep();
                Integer aeCompValue = requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
                if (aeCompValue == null) {
                    return 0;
                }
                return aeCompValue * exposureStep;
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in getExposureValue(): " + e);
                return 0;
            }
        }

        @Override
        public long getFixedExposureTime() {
            return fixedExposureTime;
        }

        /*
        Gets the max and min of the fixed exposure time

        */
        @Override
        public long[] getFixedExposureTimeRange() {
            long range[];
            try {
                Range<Long> expTime = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                if (expTime == null) {
                    return null;
                }
                range = new long[]{expTime.getLower(), expTime.getUpper()};
                return range;
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in getFixedExposureTimeRange(): " + e);
                return null;
            }
        }

        /*
        Gives the lower and upper focus distance

        */
        @Override
        public float[] getFocusDistance() {
            try {
                // Range is 0 (infinity) up to the minimum focus distance in diopters; a missing
                // value throws on unboxing and gives null.
                float[] f = {0.0f, characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)};
                return f;
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in retrieving focus distance: " + e);
                return null;
            }
        }

        @Override
        public float getMaxZoom() {
            try {
                return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setting Camera Zoom: " + e);
                return -1;
            }
        }

        /*
        Gets the currently-set preview size

        */
        @Override
        public Size getPreviewSize() {
            return previewSize;
        }

        /*
        Gets the supported ISO range

        */
        @Override
        public ArrayList<String> getSensitivityBoost() {
            try {
                Range<Integer> sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (sensitivityRange == null) {
                    return null;
                }
                ArrayList<String> range = new ArrayList<String>();
                range.add(sensitivityRange.getLower().toString());
                range.add(sensitivityRange.getUpper().toString());

                return range;

            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in retrieving ISO values: " + e);
                return null;
            }
        }

        /*
        Gets the supported Resolutions

        */
        @Override
        public List<Size> getSupportedResolution() {
            List<Size> ret = new ArrayList<Size>();
            try {
                for (android.util.Size s : configMap.getOutputSizes(SurfaceHolder.class)) {
                    ret.add(new Size(s.getWidth(), s.getHeight()));
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Could not retrieve the list of Camera2 preview sizes supported: " + e);
            }
            return ret;
        }

        /*
        Gets the supported White-Balance modes

        */
        @Override
        public String[] getSupportedWhiteBalance() {
            try {
                int[] awbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                if (awbModes == null) {
                    return null;
                }
                String[] ret = new String[awbModes.length];
                for (int i = 0; i < awbModes.length; i++) {
                    ret[i] = awbModeToString(awbModes[i]);
                }
                return ret;
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in retrieving the White Balance: " + e);
                return null;
            }
        }

        /*
        Gets the zoom ratios (the starting value is 1f, and the max value is the maximum digital zoom)

        */
        @Override
        public float[] getZoomRatios() {
            if (characteristics == null) {
                return null;
            }
            try {
                return new float[]{1f, characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)};
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in retrieving Zoom Ratios: " + e);
                return null;
            }
        }

        /*
        Determines if the system has a torch

        */
        @Override
        public boolean hasTorch() {
            // FLASH_INFO_AVAILABLE is read only when the package feature is absent; a null there
            // throws on unboxing.
            return context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                    || characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }

        /* 
        To determine if the specific camera type is supported
        */
        @Override
        public boolean isCameraTypeSupported(CameraType target) {
            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                for (String id : cameraIds) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                    Integer cameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cameraFacing != null) {
                        if (target == CameraType.FrontFacing && cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                            return true;
                        } else if (target == CameraType.BackFacing && cameraFacing == CameraCharacteristics.LENS_FACING_BACK) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            return false;
        }

        /*
        Determines if the device supports fixed exposure mode (checks for an exposure time range)

        */
        @Override
        public boolean isFixedExposureModeSupported() {
            // The range is read twice, so each call queries the characteristics twice.
            return (getFixedExposureTimeRange() != null && getFixedExposureTimeRange().length == 2);
        }

        /*
         To determine if the given focus is supported

         */
        @Override
        public boolean isFocusModeSupported(Focus focusMode) {
            // Fixed focus needs a focus distance; auto focus is accepted if any of the continuous
            // or single autofocus modes exists.
            if (focusMode == Focus.Focus_Fix) {
                return supportsFocusDistance();
            } else
                return focusMode == Focus.Focus_Auto &&
                        (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) ||
                                isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO) ||
                                isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_AUTO));
        }

        /*
        To determine if zoom is supported by the given camera

        */
        @Override
        public boolean isZoomSupported() {
            try {
                float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // Max digital zoom is 1 when zoom is unsupported, so any camera passes this test.
                return maxZoom > 0;
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in seeing if Zoom is Supported: " + e);
                return false;
            }
        }

        /**
         * Opens the camera of the selected camera type. If the camera is already open, returns
         * true. A pending release is waited for first.
         *
         * @return True if the camera is open
         */
        @Override
        public boolean openCamera() {
            Debug.debug("CDL.Camera2", "openCamera()");
            // Blocks up to 5 seconds for a pending release to finish; on timeout it only logs and
            // carries on, so a release may still be running while the camera is opened again.
            if (!cameraClosed.block(5000)) {
                Debug.error("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
            }

            // An open device is reused as is, so a camera type change must release the device
            // first, as setCameraType does, or the old camera stays in use.
            if (cameraDevice != null) {
                return true;
            }

            // The open callback runs on cameraThread and counts down openLatch; waiting on that
            // latch from the same thread could never succeed, so this call is refused there.
            if (Thread.currentThread() == cameraThread) {
                throw new RuntimeException("openCamera() called on background thread!");
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return false;
            }

            try {
                final String[] cameraList = cameraManager.getCameraIdList();
                // Only the first camera whose facing matches cameraType is tried; the loop returns
                // on it, whether or not opening succeeds.
                for (String cameraID : cameraList) {
                    // Assigned before the facing test, so after a failed search characteristics
                    // holds the last camera listed rather than the selected one.
                    characteristics = cameraManager.getCameraCharacteristics(cameraID);
                    final Integer cameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cameraFacing == null) {
                        continue;
                    } else if ((cameraType == CameraType.FrontFacing && cameraFacing != CameraCharacteristics.LENS_FACING_FRONT)
                            || (cameraType == CameraType.BackFacing && cameraFacing != CameraCharacteristics.LENS_FACING_BACK)) {

                        continue;
                    }
                    // Unboxing throws if the key is absent; the catch below then turns that into a
                    // false return.
                    int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        String ck = "INFO_SUPPORTED_HARDWARE_LEVEL is FULL";
                        Debug.debug("CDL.Camera2", ck);
                    } else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        String ck = "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY";
                        Debug.debug("CDL.Camera2", ck);
                    } else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        String ck = "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED";
                        Debug.debug("CDL.Camera2", ck);
                    }

                    // A fresh latch for each open, because a CountDownLatch cannot be reset once
                    // counted down.
                    openLatch = new CountDownLatch(1);

                    // From API 23 the CAMERA permission is granted at runtime, so it is checked
                    // here; the SecurityException is caught below and the method returns false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            throw new SecurityException("Requires CAMERA permission to be granted.");
                        }
                        cameraManager.openCamera(cameraID, stateCallback, cameraHandler);
                    } else {
                        cameraManager.openCamera(cameraID, stateCallback, cameraHandler);
                    }

                    // Read while the device is still opening; tryConfigPreviewSize2 and
                    // startCameraPreview depend on configMap.
                    configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    streamConfigMap = configMap;
                    tryConfigPreviewSize2();

                    Debug.debug("CDL.Camera2", "Waiting for camera to open...");
                    // The await result is ignored; success is judged only by whether cameraDevice
                    // was set, so a timeout gives false.
                    openLatch.await(5000, TimeUnit.MILLISECONDS);

                    return cameraDevice != null;
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in openCamera: " + e);
            }
            return false;
        }

        /**
         * Releases all resources of camera, synchronously if synchronous release is configured,
         * otherwise in the background.
         *
         * @param synchronous logged only
         */
        @Override
        public synchronized void releaseCamera(boolean synchronous) {
            Debug.debug("CDL.Camera2", "releaseCamera(synchronous " + synchronous + ")");

            // Uses the releaseSynchronously field, not the parameter, which is only logged.
            stopCameraPreview(releaseSynchronously);

            Debug.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");
            // cameraClosed is closed while a release is in progress, so a 1 ms wait that fails
            // means another release already owns the teardown.
            if (!cameraClosed.block(1)) {
                Debug.info("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }

            // Closing the condition before starting the release makes openCamera wait until the
            // release opens it again.
            cameraClosed.close();

            if (releaseSynchronously) {
                releaseCameraSynchronous();
            } else {
                Debug.debug("CDL.Camera2", "releaseCamera(): runInBackground releaseCameraSynchronous()");
                postToBackground(new ReleaseCameraTask(this));
            }
        }

        /**
         * Sets camera type used by decoder. When changing camera type, camera is closed and opened
         * again if it was running
         *
         * @param type Camera type
         * @return True, if camera type is set. False, if camera type is not supported
         */
        @Override
        public boolean setCameraType(CameraType type) {
            if (!isCameraTypeSupported(type)) {
                return false;
            }

            if (cameraType != type) {
                // Decoding and preview state are captured before stopping, because stopDecoding
                // and stopCameraPreview clear them.
                boolean wasDecoding = decodingEnabled;
                boolean previewStarted = previewRequested || previewRunning;

                // Stop before close
                stopDecoding();
                stopCameraPreview(true);
                releaseCameraSynchronous();

                cameraType = type;

                // If the new camera fails to open, the type has already changed and the earlier
                // preview and decoding are not restored.
                if (!openCamera()) {
                    return false;
                }
                if (previewStarted) {
                    startCameraPreview();
                }
                if (wasDecoding) {
                    // Keep decoding if it was running
                    startDecoding();
                }
            } else {
                cameraType = type;
            }

            return true;
        }

        /*
        Sets the digital zoom by cropping the active sensor region

        */
        @Override
        public void setCameraZoom(boolean isActive, float zoomValue) {
            if (!isActive) {
                zoomEnabled = isActive;
            } else {
                try {
                    zoomEnabled = true;

                    zoomLevel = zoomValue;

                    Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    if (rect == null) {
                        return;
                    }

                    // Crop size is the full active array divided by the zoom factor and kept
                    // centred. With right 4000, bottom 3000 and zoom 2, the crop is 2000 by 1500
                    // at offset 1000, 750. A zoom of 0 divides by zero, and a zoom below 1 gives a
                    // crop larger than the sensor.
                    int cropWidth = (int) (rect.right / zoomValue);
                    int cropHeight = (int) (rect.bottom / zoomValue);

                    final int xCrop = (rect.right - cropWidth) / 2;
                    final int yCrop = (rect.bottom - cropHeight) / 2;
                    Rect finalrect = new Rect(xCrop, yCrop, cropWidth + xCrop, cropHeight + yCrop);
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, finalrect);

                    // A crop set on the builder takes effect only after the repeating request is
                    // issued again; a null captureSession is caught below.
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);

                } catch (Exception e) {
                    Debug.error("CDL.Camera2", "Error in setting Camera Zoom: " + e);
                }
            }
        }

        @Override
        public void setDecoderResolution(Resolution resolution) {
            Debug.debug("CDL.Camera2", "setDecoderResolution(" + resolution + ")");

            // Changing the resolution clears previewSize so startCameraPreview picks the size
            // again through tryConfigPreviewSize2.
            if (decoderResolution != resolution) {
                previewSize = null;
            }

            decoderResolution = resolution;
        }

        /*
        Function for manual Exposure Compensation

        */
        @Override
        public void setExposureCompensation() {
            try {
                final int min, max;
                final float step;
                min = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
                max = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();

                step = getExposureStep();


                // A zero compensation range or a non-positive step means compensation is
                // unsupported, so the request is left unchanged.
                if ((max == 0 && min == 0) || step <= 0.0f) {
                    return;
                }

                // Auto-exposure must stay on for compensation to take effect.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setExposureCompensation(): " + e);
            }
        }

        /*
        Function for fixed Exposure

        */
        @Override
        public void setFixedExposureTime() {
            try {
                if (!isFixedExposureModeSupported()) {
                    return;
                }
                // Auto-exposure is turned off so the sensor exposure time is used;
                // fixedExposureTime is in nanoseconds, the unit of SENSOR_EXPOSURE_TIME.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraCharacteristics.CONTROL_AE_MODE_OFF);
                requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, fixedExposureTime);
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setFixedExposureTime(): " + e);
            }
        }

        /*
         Sets the focus of the image
        */
        @Override
        public boolean setFocus(Focus focusMode) {
            Debug.debug("CDL.Camera2", "cameraV2 setFocus(" + focusMode + ")");

            if (isFocusModeSupported(focusMode)) {
                CortexDecoderLibrary.this.focusMode = focusMode;
                applyFocus(focusMode);

                return true;
            }

            return false;
        }

        /*
        Function for setting the manual Focus Distance

        */
        @Override
        public void setFocusDistance() {
            try {
                // Autofocus is turned off so the lens distance, in diopters, is used; 0 means
                // infinity. The one-shot capture sends the setting straight away as well as
                // keeping it in the repeating request.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);

                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                captureSession.capture(requestBuilder.build(), null, cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in Setting Focus Distance: " + e);
            }
        }

        /*
        Function for fixed Sensitivity Boost

        */
        @Override
        public void setSensitivityBoost() {
            try {
                // Auto-exposure is turned off so the sensitivity is used; a non-numeric
                // exposureSensitivity throws and is only logged.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                int exp = Integer.parseInt(exposureSensitivity);
                requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, exp);

                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);

            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setSensitivityBoost(): " + e);
            }
        }

        /*
        Turns the device torch on/off

        */
        @Override
        public void setTorch(boolean state) {
            Debug.debug("CDL.Camera2", "setTorch(" + state + ")");

            torchOn = state;

            // Without a session the state is only stored in torchOn for later use; requestBuilder
            // may not exist yet.
            if (captureSession != null) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                reapplyRepeatingRequest();
            }
        }

        /*
        Sets the device's Auto White-Balance

        */
        @Override
        public void setWhiteBalance(boolean isActive, String target) {
            try {
                if (!isActive) {
                    inverted = false;
                } else {
                    inverted = true;
                    focusName = target;
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, parseAwbMode(target));

                    captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);

                    if (autoFocusAndInterval) {
                        scheduleAutoFocusReset();
                    }
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in setting the White Balance: " + e);
            }
        }

        /**
         * Enables camera preview, opening the camera first if needed.
         */
        @Override
        public synchronized void startCameraPreview() {
            Debug.debug("CDL.Camera2", "startCameraPreview()");

            previewRequested = true;

            // A second attempt is made once after the first failure before giving up.
            if (!openCamera()) {
                Debug.error("CDL.Camera2", "startCameraPreview(): could not open camera!");
                if (!openCamera()) {
                    return;
                }
            }

            if (cameraPreview == null) {
                Debug.error("CDL.Camera2", "startCameraPreview(): mCameraPreview is null!");
                return;
            }

            // Preview cannot start until a size is chosen; it returns after asking for one, and
            // the caller must start the preview again later.
            if (previewSize == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                tryConfigPreviewSize2();
                return;
            }

            // The TextureView surface may not exist yet; previewRequested stays true so a later
            // call can start the preview.
            if (cameraPreview.getSurfaceTexture() == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
                return;
            }

            if (previewRunning) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): preview already started!");
                return;
            }
            // Set before the session is built so concurrent calls return early; it is cleared
            // again on exception.
            previewRunning = true;

            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                SurfaceTexture surfaceTexture = cameraPreview.getSurfaceTexture();
                Debug.debug("CDL.Camera2", "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");
                surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
                final Surface surface = new Surface(surfaceTexture);

                requestBuilder.addTarget(surface);

                // Height over width, for example 1080 / 1920 = 0.5625, used to pick an ImageReader
                // size with the same aspect as the preview.
                double previewRatio = previewSize.height * 1.0 / previewSize.width;

                final android.util.Size[] imageReaderSizes = configMap.getOutputSizes(ImageFormat.YUV_420_888);

                final Size imageReaderSize = findClosestPreviewSizeByAspect(imageReaderSizes, previewSize, previewRatio);

                // Returns with previewRunning still true, so later starts are skipped until the
                // preview is stopped.
                if (imageReaderSize == null) {
                    return;
                }

                imageSize = imageReaderSize;

                // ImageReader configured for YUV_420_888 format
                imageReader = ImageReader.newInstance(imageReaderSize.width, imageReaderSize.height, ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
                requestBuilder.addTarget(imageReader.getSurface());

                Debug.debug("CDL.Camera2", "surfacePreviewSize(" + previewSize.width + ", " + previewSize.height + ");");
                Debug.debug("CDL.Camera2", "imageReaderSize(" + imageReaderSize.width + ", " + imageReaderSize.height + ");");

                Debug.debug("CDL.Camera2", "startCameraPreview(): Creating capture session");
                // Both the preview surface and the reader surface must be listed in the session,
                // because the request targets both.
                cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new SessionStateCallback(this), cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in startCameraPreview:", e);
                previewRunning = false;
            }
        }

        /*
        Starts Decoding

        */
        @Override
        public void startDecoding() {
            Debug.debug("CDL.Camera2", "startDecoding()");
            decodingEnabled = true;
            // Decoding only marks the state; frames are handled by the image listener once the
            // decode thread exists.
            decodingState = 1;

            if (decodeHandler == null) {
                startDecodeBackgroundThread();
            }

        }

        /**
         * Stops camera preview, either synchronously or in the background.
         */
        @Override
        public synchronized void stopCameraPreview(final boolean synchronous) {
            Debug.debug("CDL.Camera2", "stopCameraPreview(synchronous " + synchronous + ")");

            previewRequested = false;

            // Clearing previewRequested first makes a stop count even when no preview was running.
            if (!previewRunning) {
                Debug.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }

            previewRunning = false;

            stopDecoding();

            if (synchronous) {
                stopCameraPreviewSynchronous();
            } else {
                Debug.debug("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
                postToBackground(new StopPreviewTask(this));

                // On that device a background stop also releases the whole camera.
                if (isNexus7Device()) {
                    releaseCamera(synchronous);
                }
            }
        }

        /**
         * This method stops decoding library, if it was running.
         */
        @Override
        public void stopDecoding() {
            Debug.debug("CDL.Camera2", "stopDecoding()");
            decodingState = 0;
            decodingEnabled = false;

            if (decodeHandler != null) {
                // Pending decode work is dropped so no queued frame is decoded after stopping.
                decodeHandler.removeCallbacksAndMessages(null);
            }

            releaseHandlers();
        }
    }  // Camera2 class ends here
}
