package com.quasavex.decoder;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class CortexDecoderLibrary {

    static final LicenseType licenseType = LicenseType.CD_License_EDK;

    private static boolean licenseActivated = false;

    Context context;
    private CameraType cameraType;

    boolean previewRunning;
    boolean cameraOpen;
    private int decodingState;

    private ConditionVariable cameraClosed;

    private int frameWidth;
    private int frameHeight;
    private int decodeLimit;
    SharedPreferences.Editor preferencesEditor;

    private Resolution decoderResolution;
    private String charsetName;
    private int consecutiveFailures;
    private boolean decodingEnabled;

    Focus focusMode;
    private Handler decodeHandler;
    private Handler mainHandler;
    private CameraWrapper cameraWrapper;
    private CortexDecoderLibraryCallback callback;
    private Camera camera;

    private HandlerThread handlerThread;
    private Handler mDecodeHandler;
    boolean autoFocusAndInterval;
    private boolean autoFocusResetByCount;
    private boolean cameraEnable;

    static int instanceCount = 0;
    private static String licenseKey;

    private static String licenseKey2;

    private static CortexDecoderLibrary instance = null;

    private static NativeLib nativeLib;

    // Camera1 Deprecated
    @SuppressWarnings("deprecation")
    class Camera1 implements CameraWrapper, Camera.PreviewCallback {
        private final Object cameraLock = new Object();
        private int cameraId;
        private Camera camera;
        private List<String> flashModes;
        private List<String> focusModes = null;

        // Should be allocated each time the preview size changes.
        private byte[] grayBuffer;
        ByteBuffer grayByteBuffer;

        boolean autoFocusActive = false;
        int offsetX = 0;
        int offsetY = 0;

        Runnable onFocusDone = new FocusDoneTask(this);

        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackTask(this);

        CameraPreview preview;

        private Camera1() {}

        /**
         * The two buffers are kept at the same size as each other. They are only replaced when the
         * pixel count changes, so a rotated size with the same area, such as 720x1280 after
         * 1280x720, reuses them.
         */
        private void allocateBuffers(int w, int h) {
            int imageSize = w*h;
            long beforeTime = System.currentTimeMillis();
            // Allocate new grayscale buffer if size changed.
            if (grayBuffer == null || grayBuffer.length != imageSize) {
                grayBuffer = new byte[imageSize];
                grayByteBuffer = ByteBuffer.allocateDirect(imageSize);
            }

            long afterTime = System.currentTimeMillis();
            Debug.verbose( "CDL.Camera1", "Allocation time " + (afterTime - beforeTime) + " ms");
        }

        // Set EIS (Electronic Image Stabilization) configuration
        private void setEis(boolean enable) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.isVideoStabilizationSupported()) {
                    params.setVideoStabilization(enable);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setEIS(" + enable + "): " + e );
            }
        }

        // Returns true if feature mode is supported on current camera.
        private boolean hasFocusMode2(String mode) {
            try {
                if (focusModes == null) {
                    // focusModes is filled only by a successful open. If the open fails, the
                    // method reports the mode as unsupported instead of iterating a null list.
                    if (!openCamera()) return false;
                }
                for (String modes : focusModes) {
                    if (modes.equals(mode)) return true;
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in hasFocusMode(" + mode + "): " + e );
            }
            return false;
        }

        // Set OIS (Optical Image Stabilization) configuration
        private void setOis(boolean enable) {
            try {
                Camera.Parameters params = camera.getParameters();
                // get() returns null when the key is absent, and equals then throws. The catch
                // below absorbs that, so devices without the key only produce a logged error.
                if (params.get("ois-supported").equals("true")) {
                    if (enable) {
                        params.set("ois", "still");
                    } else {
                        // The numeric 0 is set as the "off" value.
                        params.set("ois", 0); // "off"
                    }
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setOIS(" + enable + "): " + e );
            }
        }

        /**
         * Only the Nexus 5 on API 21 or lower and the two listed Samsung models return false.
         * Every other model, including ones not named here, returns true.
         */
        private boolean needsPreviewWorkaround() {
            if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT >= 22) {
                return true;
            } else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT <= 21) {
                return false;
            } else if (Build.MODEL.equals("SAMSUNG-SM-G900A")) {
                return false;
            } else if (Build.MODEL.equals("SAMSUNG-SM-G920A")) {
                return false;
            } else if (Build.MODEL.equals("HP Pro Slate 8")) {
                return true;
            }
            return true;
        }

        // Returns true if valid and the current camera has that feature.
        private boolean setFocusMode2(String mode) {
            try {
                // The parameter update and the autofocus restart happen under cameraLock, so they
                // cannot interleave with open, stop or release.
                synchronized (cameraLock) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(mode);
                    camera.setParameters(params);
                    // Autofocus runs only when the new mode is "auto" and preview is running. In
                    // any other case this call just logs and skips.
                    startAutoFocus2();
                }
                return true;
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setFocusMode(" + mode + "): " + e );
                return false;
            }
        }

        // Get focus mode
        private String getFocusMode2() {
            try {
                Camera.Parameters params = camera.getParameters();
                return params.getFocusMode();
            } catch (Exception e) {
                return null;
            }
        }

        // Set ZSL (Zero Shutter Lag) configuration
        private void setZsl(boolean enable) {
            try {
                Camera.Parameters params = camera.getParameters();

                // Just to avoid crash from zsl-unsupported devices.
                if (params.get("zsl-values") != null) {
                    if (enable) {
                        params.set("zsl", "on");
                    } else {
                        params.set("zsl", "off");
                    }
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setZSL(" + enable + "): " + e );
            }
        }

        // Opens each camera facing the configured direction and applies the default configuration.
        final boolean openCameraSynchronous2() {
            Debug.debug("CDL.Camera1", "openCameraSynchronous()");
            synchronized (cameraLock) {
                int numCameras = Camera.getNumberOfCameras();
                boolean result = false;

                // The loop does not stop at the first match. Every camera facing the requested
                // direction is opened in turn, and the field ends up holding the last one opened.
                // A failure in one iteration is logged and the loop continues.
                for (int i = 0; i < numCameras; ++i) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    // Skip cameras that do not match the desired direction.

                    if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType != CameraType.BackFacing)
                            || (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType != CameraType.FrontFacing)) {
                        continue;
                    }

                    Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API 23 on, the runtime permission is checked first. A missing
                            // grant throws SecurityException, which the catch below logs for this
                            // camera index.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                throw new SecurityException("Requires CAMERA permission to be granted.");
                            }
                        }
                        camera = Camera.open(i);

                        if (camera != null) {
                            cameraId = i;
                            CortexDecoderLibrary.this.camera = camera;

                            Camera.Parameters params = camera.getParameters();
                            flashModes = params.getSupportedFlashModes();
                            focusModes = params.getSupportedFocusModes();

                            if(DeviceInfo.setCallbackInOpen()) {
                                Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                                camera.setPreviewCallback(this);
                            }

                            setDecoderResolution(decoderResolution);

                            // The preview size update is posted to the main thread because the
                            // method runs under cameraLock on the caller's thread.
                            mainHandler.post(new PreviewSizeUpdater(this));

                            setCenterFocus2();
                            setCenterMetering2();
                            if (DeviceInfo.isGalaxyS6_S7_S8_S9()) {
                                setGalaxyParameters2();
                            } else {
                                setEis(true);  // If supported.
                            }
                        } else {
                            Debug.error("CDL.Camera1", "Could not open camera!");
                            // A null return from Camera.open ends the whole search with false,
                            // even if an earlier camera had opened.
                            return false;
                        }
                    } catch (Exception e) {
                        Debug.error("CDL.Camera1", "Camera.open(): " + e);
                    }
                }

                // The result is based on whether any camera is held. A camera opened earlier
                // therefore still counts after a later index throws.
                if (camera != null) {
                    result = true;
                }
                return result;
            }
        }

        // Set focus rectangle to center of screen
        private void setCenterFocus2() {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // Camera1 area coordinates run from -1000 to 1000 on each axis. This rectangle covers
            // the central quarter of the frame by area, half the width and half the height.
            Rect rect = new Rect(-250, -250, 250, 250);
            focusAreas.add(new Camera.Area(rect, 1));

            try {
                Camera.Parameters params = camera.getParameters();
                // Areas are applied only when the device supports at least one. setParameters is
                // still called either way.
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(focusAreas);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setCenterFocus(): " + e);
            }
        }

        // Set metering rectangle to center of screen
        private void setCenterMetering2() {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            Rect rect = new Rect(-250, -250, 250, 250);
            meteringAreas.add(new Camera.Area(rect, 1));

            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(meteringAreas);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setCenterMetering(): " + e);
            }
        }

        // Set configuration specific to Samsung cameras
        private void setGalaxyParameters2() {
            try {
                Camera.Parameters params = camera.getParameters();
                // Turn on phase detect AF.
                if (params.get("phase-af-values") != null) {
                    // This assumes "phase-af" is present whenever "phase-af-values" is. A null
                    // value throws here and skips all of the settings below.
                    if (!params.get("phase-af").equals("on")){
                        params.set("phase-af", "on");
                    }
                }

                // set metering mode to spot
                if ((params.get("metering-values") != null && !params.get("metering-values").isEmpty()) || (params.get("auto-exposure-values") != null && !params.get("auto-exposure-values").isEmpty())) {
                    if (!params.get("metering").equals("spot")) {
                        params.set("metering", "spot");
                    }
                }

                // turn off denoise
                if (params.get("denoise-values") != null && !params.get("denoise-values").isEmpty()) {
                    if (!params.get("denoise").equals("denoise-off")) {
                        params.set("denoise", "denoise-off");
                    }
                }

                boolean galaxyS7 = DeviceInfo.isGalaxyS7();
                // setEis, setOis and setZsl each fetch and commit their own Parameters. The local
                // params is committed last, so its phase-af, metering and denoise values are
                // written over the state those calls left.
                setEis(false);  // If supported.

                // OIS stays off on the Galaxy S7 only.
                setOis(!galaxyS7);  // If supported.

                setZsl(true);  // If supported.
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setGalaxyParameters(): " + e);
            }
        }

        // Initiate auto-focus cycle from prefetched autoFocusCallback.
        final void startAutoFocus2() {
            Debug.debug("CDL.Camera1", "startAutoFocus() mCamera=" + camera + " mFocusMode=" + focusMode + " mPreviewStarted=" + previewRunning);

            // Start auto-focus.
            if (camera != null && "auto".equals(getFocusMode2()) && previewRunning) {
                try {
                    Debug.debug("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
                    camera.autoFocus(autoFocusCallback);
                    autoFocusActive = true;
                } catch (Exception e) {
                    Debug.error("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
                }
            } else {
                Debug.debug("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
            }
        }

        final void stopCameraPreviewSynchronous2() {
            Debug.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
            try {
                synchronized (cameraLock) {
                    if (camera == null) {
                        Debug.error("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                        return;
                    }

                    // The preview callback is cleared here only when it was not installed at open.
                    // Otherwise it is left in place until release, so it survives stop and start
                    // of the preview.
                    if (!DeviceInfo.setCallbackInOpen()) {
                        Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }

                    Debug.debug("CDL.Camera1", "mCamera.stopPreview()");
                    camera.stopPreview();

                    autoFocusActive = false;
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", e );
            }
        }

        void releaseCameraSynchronous2() {
            Debug.debug("CDL.Camera1", "releaseCameraSynchronous()");
            try {
                stopCameraPreviewSynchronous2();

                synchronized (cameraLock) {
                    if (camera == null) {
                        Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                        // The condition is opened even when there is no camera, so waiters on
                        // cameraClosed do not block after a repeated release.
                        cameraClosed.open();
                        return;
                    }
                    // cameraClosed stays closed while release runs. Anything waiting on it resumes
                    // only once the camera and both references are cleared.
                    cameraClosed.close();

                    if(DeviceInfo.setCallbackInOpen()) {
                        Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }
                    Debug.debug("CDL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;
                    // Both the wrapper's reference and the outer class's reference are cleared
                    // together, because the open path sets both.
                    CortexDecoderLibrary.this.camera = null;
                    cameraClosed.open();
                }
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in releaseCameraSynchronous(): " + e);
            }
        }

        void onPreviewFrame2(byte[] data) {
            Debug.verbose("CDL.Camera1","cameraV1 onPreviewFrame2()");
            if (!CortexDecoderLibrary.this.decodingEnabled) {
                Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            long beforeTime = System.currentTimeMillis();
            Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            final int w = cameraSize.width, h = cameraSize.height;
            // The preview size is read from the camera for every frame, so buffers follow a size
            // change without a separate notification. allocateBuffers reallocates only when w*h
            // differs from the current length.
            allocateBuffers(w, h);

            // If a decode was requested, copy the luminance plane of the frame for decoding
            if (decodingState == 1) {

               // direct byte buffer data copying
                grayByteBuffer.rewind();
                // Only the first w*h bytes of an NV21 frame are copied, which is the
                // full-resolution Y (luminance) plane; the interleaved VU chroma that follows is
                // dropped. For example, a 1280x720 frame is 1382400 bytes, and only the first
                // 921600 are used.
                grayByteBuffer.put(data, 0, w*h);
                grayByteBuffer.rewind();
            }

            long afterTime = System.currentTimeMillis();
            Debug.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (afterTime - beforeTime) + " ms");

            // Decoding can be disabled on another thread while the copy runs, so the flag is
            // checked a second time. This keeps a frame from being posted for decode after
            // disabling.
            if (!CortexDecoderLibrary.this.decodingEnabled) {
                Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            // Resetting decodingState to 0 before posting means at most one frame is handed to
            // decodeHandler per request. Frames that arrive until the state is set back to 1 are
            // skipped.
            if (decodingState == 1) {
                decodingState = 0;

                // Depending on configuration, force a focus before every decode attempt, or just
                // after several failures.
                if (autoFocusResetByCount) {
                    // Keep count of consecutive times we come through here. Do a refocus if count reached.
                    if (consecutiveFailures >= 20) {
                        setFocusMode2("auto");
                        onFocusDone.run();
                    }
                    consecutiveFailures++;
                } else if (autoFocusAndInterval) {
                    // Reset auto focus before each decode attempt.
                    setFocusMode2("auto");
                    onFocusDone.run();
                }
                // Width and height are passed along with the task so the decoder reads exactly w*h
                // bytes from grayByteBuffer.
                decodeHandler.post(new FrameReadyTask(this, w, h));
            }
        }

        @Override
        public View getCameraPreview() {
            if (preview == null) {
                preview = new CameraPreview(context);
            }
            return preview;
        }

        @Override
        public Size getClosestPreviewSize(int length, int breadth) {
            return Utilities.getClosestPreviewSize(camera, length, breadth);
        }

        @Override
        public String getCurrentFocusMode() {
            return getFocusMode2();
        }

        //Provides the Display Orientation wrt to Camera.
        @Override
        public int getDisplayOrientationWrtCamera() {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return 0;
            }

            int displayOrientationWrtDevice;
            switch (windowManager.getDefaultDisplay().getRotation()) {
                // Unknown rotation values are treated as 0 by falling through to ROTATION_0.
                default:
                case Surface.ROTATION_0:
                    displayOrientationWrtDevice = 0;
                    break;
                case Surface.ROTATION_90:
                    displayOrientationWrtDevice = 90;
                    break;
                case Surface.ROTATION_180:
                    displayOrientationWrtDevice = 180;
                    break;
                case Surface.ROTATION_270:
                    displayOrientationWrtDevice = 270;
                    break;
            }

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            Debug.debug("CDL.Camera1", "Camera rotation " + cameraInfo.orientation);
            Debug.debug("CDL.Camera1", "Display rotation " + displayOrientationWrtDevice);
            int displayOrientationWrtCamera;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For a front camera the preview is mirrored, so the sum is negated. For example,
                // a sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0.
                displayOrientationWrtCamera =  (360 - ((cameraInfo.orientation + displayOrientationWrtDevice) % 360)) % 360;
            } else {
                // For a back camera the display rotation is subtracted. For example, a sensor at
                // 90 with the display at 270 gives (360 + 90 - 270) % 360 = 180.
                displayOrientationWrtCamera = (360 + cameraInfo.orientation - displayOrientationWrtDevice) % 360;
            }
            return displayOrientationWrtCamera;
        }

        @Override
        public int[] getExposureCompensationRange() {
            try {
                Camera.Parameters params = camera.getParameters();
                int maxExposureCompensation = params.getMaxExposureCompensation();
                int minExposureCompensation = params.getMinExposureCompensation();
                return new int[]{minExposureCompensation,maxExposureCompensation};
            } catch(Exception e) {
                Debug.error("CDL.Camera1", "Error in getExposureCompensationRange(): " + e);
            }
            return null;
        }

        @Override
        public float getExposureStep() {
            try {
                Camera.Parameters params = camera.getParameters();
                float exposureCompensationStep = params.getExposureCompensationStep();
                return exposureCompensationStep;
            } catch(Exception e) {
                Debug.error("CDL.Camera1", "Error in getExposureStep(): " + e);
            }
            return 0;
        }

        @Override
        public float getExposureValue() {
            try {
                Camera.Parameters params = camera.getParameters();
                int exposureCompensation = params.getExposureCompensation();
                float exposureCompensationStep = params.getExposureCompensationStep();
                // The result is in EV: the compensation index times the step. For example, an
                // index of 3 with a step of 1/3 gives 1.0.
                return (exposureCompensation * exposureCompensationStep);
            } catch(Exception e) {
                Debug.error("CDL.Camera1", "Error in getExposureValue(): " + e);
            }
            return 0;
        }

        @Override
        public long getFixedExposureTime() {
            return 0;
        }

        @Override
        public long[] getFixedExposureTimeRange() {
            return null;
        }

        @Override
        public float[] getFocusDistance() {
            return new float[0];
        }

        @Override
        public float getMaxZoom() {
            try {
                Camera.Parameters params = camera.getParameters();
                return params.getMaxZoom();
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in getting Max Zoom: " + e);
            }
            // -1 signals that the maximum zoom could not be read.
            return -1.0f;
        }

        @Override
        public Size getPreviewSize() {
            // The camera is opened on demand. null is returned if the open fails or the parameters
            // cannot be read.
            if (!openCamera()) return null;
            try {
                Camera.Parameters params = camera.getParameters();
                Camera.Size cameraSize = params.getPreviewSize();
                Size mPreview = new Size(cameraSize.width, cameraSize.height);
                return mPreview;
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        public ArrayList<String> getSensitivityBoost() {
            try{
                Camera.Parameters params = camera.getParameters();
                String isoValues = params.get("iso-values");
                if(isoValues == null || isoValues.equals("")){
                    return new ArrayList<>();
                }
                else{
                    // The comma-separated "iso-values" string is split into one entry per value.
                    // An absent or empty string gives an empty list, and an exception gives null.
                    String[] listOfIso = isoValues.split(",");
                    ArrayList<String> sensitivityBoostInList = new ArrayList<>();
                    for(String iso:listOfIso) {
                        sensitivityBoostInList.add(String.copyValueOf(iso.toCharArray()));
                    }
                    return sensitivityBoostInList;
                }
            }catch(Exception e){
                Debug.error("CDL.Camera1", "Error in retrieving ISO values: " + e);
            }
            return null;
        }

        @Override
        public List<Size> getSupportedResolution() {
            List<Size> nPreviewSize = new ArrayList<>();
            try {
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> list = params.getSupportedPreviewSizes();
                for (Camera.Size size: list) {
                    nPreviewSize.add(new Size(size.width, size.height));
                }
            } catch (Exception e) {
                String errorCode = "Could not retrieve the list of Camera1 preview sizes supported: ";
                Debug.error("CDL.Camera1", errorCode + e);
            }
            return nPreviewSize;
        }

        @Override
        public String[] getSupportedWhiteBalance() {
            try{
                Camera.Parameters params = camera.getParameters();
                // A null supported list throws here, and the catch turns that into a null result.
                String[] whiteBalanceValues = new String[params.getSupportedWhiteBalance().size()];
                List<String> whiteBalanceList = camera.getParameters().getSupportedWhiteBalance();
                for(int l=0; l<whiteBalanceList.size(); l++){
                    whiteBalanceValues[l] = whiteBalanceList.get(l);
                }
                return whiteBalanceValues;
            }catch(Exception e){
                Debug.error("CDL.Camera1", "Error in retrieving the supported white balance list :" + e);
            }
            return null;
        }

        @Override
        public float[] getZoomRatios() {
            try {
                Camera.Parameters params = camera.getParameters();
                List<Integer> ratioList = params.getZoomRatios();
                float[] ratios = new float[ratioList.size()];
                for(int index=0; index<ratioList.size(); index++){
                    // The ratios are the integer values from the camera, widened to float without
                    // rescaling.
                    ratios[index] = ratioList.get(index);
                }
                return ratios;
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in retrieving Zoom Ratios: " + e);
            }
            return null;
        }


        @Override
        public boolean hasTorch() {
            Debug.debug("CDL.Camera1", "hasTorch()");
            if (flashModes == null) {
                if (!openCamera()) return false;
                // The open may succeed while the device reports no flash modes. In that case there
                // is no torch.
                if (flashModes == null) return false;
            }
            try {
                for (String modes : flashModes) {
                    if (modes.equals("torch")) return true;
                }
            } catch (RuntimeException exception) {
                Debug.debug("CDL.Camera1", "Error in retreiving supported flash modes");
            }
            return false;
        }

        @Override
        public boolean isCameraTypeSupported(CameraType cameraType) {
            int numberOfCamera =  Camera.getNumberOfCameras();
            for (int cameraCount = 0; cameraCount < numberOfCamera; cameraCount++) {
                Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraCount, mCameraInfo);
                if(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType == CameraType.BackFacing) {
                    return true;
                } else if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType == CameraType.FrontFacing) {
                    return true;
                }
            }

            return false;
        }

    }

    class Camera2 implements CameraWrapper {
        CameraDevice cameraDevice;
        Size previewSize;
        CountDownLatch openLatch = new CountDownLatch(1);
        int offsetX = 0;
        int offsetY = 0;

        public class CameraPreview extends TextureView {
            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
            }
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Debug.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // The TextureView's measured size.
                int superWidth = getMeasuredWidth();
                int superHeight = getMeasuredHeight();
                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + superWidth + " x " + superHeight);

                Size mPreviewSize = Utilities.fixSize(previewSize, cameraWrapper);

                if (mPreviewSize != null) {
                    // Camera supported size.
                    int previewWidth = mPreviewSize.width;
                    int previewHeight = mPreviewSize.height;
                    Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + previewWidth + " x " + previewHeight);

                    // Stretch the widget's width or height to keep the camera image proportions.
                    int finalWidth, finalHeight;
                    // The two aspect ratios are compared by cross-multiplying in integers, which
                    // avoids division. The widget is grown along one axis so the image fills it
                    // without distortion and overflows on the other axis.
                    if (superWidth * previewHeight < superHeight * previewWidth) {
                        // Stretch width.
                        finalWidth = superHeight * previewWidth / previewHeight;
                        finalHeight = superHeight;
                    } else {
                        // Stretch height.
                        finalWidth = superWidth;
                        finalHeight = superWidth * previewHeight / previewWidth;
                    }
                    setMeasuredDimension(finalWidth, finalHeight);
                    Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + finalWidth + " x " + finalHeight);

                    // Center it in the layout.
                    float dx = (superWidth - finalWidth) / 2f;
                    float dy = (superHeight - finalHeight) / 2f;
                    offsetX = (int) (-dx);
                    offsetY = (int) (-dy);
                    Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", dx, dy));
                    setTranslationX(dx);
                    setTranslationY(dy);

                    // Tell the decoder the new ROI after resize, transforming the camera offsets into pixels of the incoming image.
                    final double scale = previewHeight * 1.0 / finalHeight;
                    // The visible window expressed in image pixels becomes the default region of
                    // interest. right and bottom are built from the widget size alone, not from
                    // left plus width.
                    Rect clippedRect = new Rect((int)(-dx * scale), (int)(-dy * scale), (int)(superWidth * scale), (int)(superHeight * scale));
                    // Ensure zone is contained within the preview area
                    clippedRect = Utilities.fixRect(clippedRect, cameraWrapper);
                    setDefaultRegionOfInterest2(clippedRect.left, clippedRect.top, clippedRect.right, clippedRect.bottom);
                }
            }
        }
    }
}
