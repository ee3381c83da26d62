package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

public class CortexDecoderLibrary {

    private static String licenseKey;
    private static String licenseKey2;

    static final LicenseType licenseType = LicenseType.CD_License_EDK;

    private ByteBuffer strMatchReplaceBuffer;
    private ByteBuffer dlParsingBuffer;
    private ByteBuffer gs1ParsingBuffer;
    private ByteBuffer isoParsingBuffer;
    private ByteBuffer udiParsingBuffer;
    private ByteBuffer jsonDlParsingBuffer;
    private ByteBuffer dataFormattingBuffer;
    private Rect regionOfInterest;
    private CortexDecoderLibraryCallback callback;
    LicenseCallback licenseCallback;
    private String charsetName;
    private int decodeLimit;
    private boolean configured;
    private Rect cropRect;
    boolean cameraOpen;
    private int frameCount;
    private boolean started;
    private int decodedCount;
    private int decoderToleranceLevel;
    boolean cameraId;
    boolean autoFocusAndInterval;
    private boolean autoFocusResetByCount;
    private boolean decodeOnce;
    boolean debugMode;
    float focusDistance;
    private String exposureSensitivity;
    Long fixedExposureTime;
    int exposureCompensation;
    private boolean multiFrameEnabled;
    private int maxBarcodesPerScan;
    private int decoderSecurityLevel;
    private int roiWidth;
    private boolean autoFocus;
    private String lastBarcode;
    private long lastBarcodeTime;
    private long duplicateDelay;
    private int verificationType;
    Context context;
    SharedPreferences.Editor preferencesEditor;
    private BeepPlayer beepPlayer;
    private Vibrator vibrator;
    boolean torchOn;
    private CameraWrapper cameraWrapper;

    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    public enum CD_DecoderSecurityLevel {
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }

    public enum CD_DataParsingType {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    public enum CD_CustomMode {
        Disabled,
        ShortRange
    }

    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }

    public void regionOfInterestWidth(int roiWidth) {
        Debug.debug("CDL", "regionOfInterestWidth(" + roiWidth + ")");
        checkNotClosed();
        this.roiWidth = roiWidth;
    }

    public void setAutoFocusAndInterval(boolean autoFocusAndInterval) {
        this.autoFocusAndInterval = autoFocusAndInterval;
    }

    public void setAutoFocusResetByCount(boolean autoFocusResetByCount) {
        this.autoFocusResetByCount = autoFocusResetByCount;
    }

    public void setCallback(CortexDecoderLibraryCallback callback) {
        Debug.debug("CDL", "setCallback(" + callback + ")");
        checkNotClosed();
        this.callback = callback;
    }

    public boolean setCameraType(CameraType cameraType) {
        Debug.debug("CDL", "setCameraType(" + cameraType + ")");
        checkNotClosed();
        return cameraWrapper.setCameraType(cameraType);
    }

    /**
     * There are times when the camera zoom is needed.
     */
    public void setCameraZoom(boolean zoomSupported, float zoomValue){
        cameraWrapper.setCameraZoom(zoomSupported, zoomValue);
    }

    /**
     * Set a custom mode.
     */
    public void setCustomMode(CD_CustomMode mode) {
        if (mode == CD_CustomMode.Disabled) {
            // Native parameter 372 selects the custom mode. A null mode throws from the comparison
            // only if it is dereferenced, and here null simply matches neither branch and sends
            // nothing.
            CRD_Set(372, 0);
        } else if (mode == CD_CustomMode.ShortRange) {
            CRD_Set(372, 1);
        }
    }

    /**
     * The library will use the appropriate data matrix processing. Enumerate the type of
     * Direct Part Marking verification is being applied.
     */
    public void setDPMProperty(CD_DPMType dpmType) {

        // The preference is written before the native call, so a stored DPM value exists even if
        // the native setting does not take effect.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeName(dpmType));

        resetVerifierStats();

        // Set a dpm type only apply native api for dpm settings
        switch (dpmType) {
            // Each DPM type sets its own native flag (359 to 362) to 1. Earlier flags are not
            // cleared here, so switching types relies on resetVerifierStats.
            case CD_DPM_DarkOnLight:
                CRD_Set(359, 1);
                break;
            case CD_DPM_LightOnDark:
                CRD_Set(360, 1);
                break;
            case CD_DPM_LaserChemEtch:
                CRD_Set(361, 1);
                break;
            case CD_DPM_DotpeenAndEtch:
                CRD_Set(362, 1);
                break;
            case CD_DPM_Disabled:
            default:
                resetVerifierStats();
                break;
        }
    }

    /*
     * Enables data formatting with the given pattern, or disables it when the
     * pattern is missing, blank or only one character long.
     */
    public void setDataFormatting(String pattern){
        // The blank check is covered by the length check, so any pattern whose trimmed length is 0
        // or 1 disables formatting.
        if(pattern == null || pattern.trim().equals("") || pattern.trim().length()<=1){
            // Disable
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 0);
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", "");
            CRD_Set(810,0);

        }
        else{
            // Enable
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 1);
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", pattern);
            CRD_Set(810,1);

            char[]  arr = pattern.toCharArray();
            ByteBuffer auxBuffer = Utilities.convertArrayToByteBuffer(arr);
            // A direct buffer is used so the native side can read the bytes in place. The field
            // keeps it reachable after the call returns.
            dataFormattingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
            dataFormattingBuffer.put(auxBuffer);
            ((Buffer) dataFormattingBuffer).flip();
            CRD_Set(804, dataFormattingBuffer);
            ((Buffer) dataFormattingBuffer).clear();
        }
    }

    public void setDataParsingProperty(CD_DataParsingType dataParsingType,String pattern){

        // Null and empty are both turned into an empty pattern, so every case still allocates and
        // sends a zero-length buffer.
        if(TextUtils.isEmpty(pattern)){
            pattern="";
        }

        char[]  arr = pattern.toCharArray();
        ByteBuffer auxBuffer = Utilities.convertArrayToByteBuffer(arr);

        // Each parsing type stores the same mode number in preferences that it sends as native
        // parameter 811, and then sends the pattern to that type's own parameter, 803 to 808. Both
        // DL variants share 803 and the same preference key.
        switch (dataParsingType){
            case CD_DataParsing_DLParsing:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 1);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", pattern);
                dlParsingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                dlParsingBuffer.put(auxBuffer);
                ((Buffer) dlParsingBuffer).flip();
                CRD_Set(811, 1);
                CRD_Set(803, dlParsingBuffer);
                ((Buffer) dlParsingBuffer).clear();
                break;
            case CD_DataParsing_JSONDLParsing:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 2);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", pattern);
                jsonDlParsingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                jsonDlParsingBuffer.put(auxBuffer);
                ((Buffer) jsonDlParsingBuffer).flip();
                CRD_Set(811, 2);
                CRD_Set(803, jsonDlParsingBuffer);
                ((Buffer) jsonDlParsingBuffer).clear();
                break;
            case CD_DataParsing_StrMatchReplace:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 4);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_StrMatchReplace_String", pattern);
                strMatchReplaceBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                strMatchReplaceBuffer.put(auxBuffer);
                ((Buffer) strMatchReplaceBuffer).flip();
                CRD_Set(811, 4);
                CRD_Set(805, strMatchReplaceBuffer);
                ((Buffer) strMatchReplaceBuffer).clear();
                break;
            case CD_DataParsing_GS1Parsing:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 5);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_GS1Parsing_String", pattern);
                gs1ParsingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                gs1ParsingBuffer.put(auxBuffer);
                ((Buffer) gs1ParsingBuffer).flip();
                CRD_Set(811, 5);
                CRD_Set(806, gs1ParsingBuffer);
                ((Buffer) gs1ParsingBuffer).clear();
                break;
            case CD_DataParsing_UDIParsing:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 6);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_UDIParsing_String", pattern);
                udiParsingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                udiParsingBuffer.put(auxBuffer);
                ((Buffer) udiParsingBuffer).flip();
                CRD_Set(811, 6);
                CRD_Set(807, udiParsingBuffer);
                ((Buffer) udiParsingBuffer).clear();
                break;
            case CD_DataParsing_ISOParsing:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 7);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISOParsing_String", pattern);
                isoParsingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
                isoParsingBuffer.put(auxBuffer);
                ((Buffer) isoParsingBuffer).flip();
                CRD_Set(811, 7);
                CRD_Set(808, isoParsingBuffer);
                ((Buffer) isoParsingBuffer).clear();
                break;
            case CD_DataParsing_Disabled:
            // Disabling only resets the mode and leaves the stored pattern strings in place.
            default:
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 0);
                CRD_Set(811, 0);
                break;
        }


    }

    public void setDecoderResolution(Resolution resolution) {

        Debug.debug("CDL", "setDecoderResolution(" + resolution + ")");
        checkNotClosed();
        cameraWrapper.setDecoderResolution(resolution);
    }

    /**
     * Set the decoder security level.
     */
    public void  setDecoderSecurityLevel(CD_DecoderSecurityLevel decoderSecurityLevel) {
        // Each enum value maps to its numeric level, so Level11 maps to 11 and not to its position
        // in the enum. The value is only stored here and is not sent to native code.
        int dsl = 0;
        switch (decoderSecurityLevel) {
            case CD_DecoderSecurityLevel0:
                dsl = 0;
                break;
            case CD_DecoderSecurityLevel1:
                dsl = 1;
                break;
            case CD_DecoderSecurityLevel2:
                dsl = 2;
                break;
            case CD_DecoderSecurityLevel3:
                dsl = 3;
                break;
            case CD_DecoderSecurityLevel11:
                dsl = 11;
                break;
            case CD_DecoderSecurityLevel12:
                dsl = 12;
                break;
            case CD_DecoderSecurityLevel21:
                dsl = 21;
                break;
            default:
                dsl = 0;
                break;
        }
        this.decoderSecurityLevel = dsl;
    }

    /**
     * Set decoder the tolerance level [0-10].
     */
    public void setDecoderToleranceLevel(int decoderToleranceLevel) {
        // Clamps the level to the range 0 to 10, so 15 becomes 10 and -3 becomes 0.
        if(decoderToleranceLevel>10){
            this.decoderToleranceLevel = 10;
        }
        else{
            if(decoderToleranceLevel<0){
                this.decoderToleranceLevel = 0;
            }
            else{
                this.decoderToleranceLevel = decoderToleranceLevel;
            }
        }
    }

    public void setDuplicateDelay(int delay) {
        // Resets the duplicate memory so a new delay does not suppress a code that was seen under
        // the old delay. Negative values are stored as 0.
        lastBarcode = "";
        lastBarcodeTime = 0;
        duplicateDelay = (delay <= 0) ? 0 : delay;
    }

    public boolean setEDKCustomerID(String customerID) {
        if (licenseType == LicenseType.CD_License_EDK && customerID != null && !customerID.trim().isEmpty()) {
            licenseKey = customerID;
            return true;
        }
        return false;
    }


    public void setEncodingCharsetName(String charsetName) {
        Debug.debug("CDL", "setEncodingCharsetName(" + charsetName + ")");
        // A null name throws here. A name that is neither "HEX" nor a supported charset is ignored
        // without any error and the previous value is kept.
        if (charsetName.equalsIgnoreCase("HEX")
                || Charset.isSupported(charsetName)) {
            this.charsetName = charsetName;
        }
    }

    public void setExactlyNBarcodes(boolean decodeOnce) {
        this.decodeOnce = decodeOnce;
        // When multi-frame is enabled, this overrides the argument. Disabling multi-frame later
        // does not restore the earlier value.
        if (multiFrameEnabled)//if multiFrame is enabled, decodeOnce is always false
            this.decodeOnce = false;
    }

    public void setExposureCompensation(int value) {
        this.exposureCompensation = value;
        // The value is persisted only while the camera is closed, but it is passed to the wrapper
        // in either case.
        if (!cameraOpen) {
            preferencesEditor.putInt("custom_exposure_comp_val", value);
            preferencesEditor.commit();
        }
        cameraWrapper.setExposureCompensation();
    }


    public void setExposureSensitivity(String value) {
        this.exposureSensitivity = value;
        cameraWrapper.setSensitivityBoost();
    }

    public void setFixedExposureTime(Long value) {
        fixedExposureTime = value;
        if (cameraOpen) {
            // Unlike exposure compensation, this value is persisted only while the camera is open.
            // A null value throws when it is unboxed here.
            preferencesEditor.putLong("custom_exposure_val", value);
            preferencesEditor.commit();
        }
        cameraWrapper.setFixedExposureTime();
    }

    public boolean setFocus(Focus focus) {
        Debug.debug("CDL", "setFocus(" + focus + ")");
        checkNotClosed();
        return cameraWrapper.setFocus(focus);
    }

    public void setFocusDistance(float focusDistance) {
        this.focusDistance = focusDistance;
        cameraWrapper.setFocusDistance();
    }

    public void setLicenseCallback(LicenseCallback licenseCallback) {
        this.licenseCallback = licenseCallback;
    }

    public void setNumberOfBarcodesToDecode(int numberOfBarcodesToDecode) {
        // The limit is kept between 1 and 128, so 0 becomes 1 and 500 becomes 128. It is copied
        // into maxBarcodesPerScan only in multi-frame mode.
        if (numberOfBarcodesToDecode > 1) {
            decodeLimit = (numberOfBarcodesToDecode < 128) ? numberOfBarcodesToDecode : 128;
        } else {
            decodeLimit = 1;

        }
        if (multiFrameEnabled) {
            maxBarcodesPerScan = decodeLimit;
        }
    }

    public void setPreprocessType(CD_PreprocessType preprocessType) {

        // Set prefer enhancement idx only apply native api for enhancement settings
        if (preprocessType == CD_PreprocessType.CD_PreProcNone) {
            CRD_Set(43, 0);
        } else if (preprocessType == CD_PreprocessType.CD_PreProcLowPass2) {
            CRD_Set(43, 2);
        } else if (preprocessType == CD_PreprocessType.CD_PreProcDeblur1dMethod1) {
            CRD_Set(43, 5);
        }

    }

    public void setRegionOfInterest(int left, int top, int width, int height, boolean autoFocus) {
        // The Rect is built from left, top and right and bottom edges, so width and height are
        // added to the origin.
        regionOfInterest = new Rect(left, top, left + width, top + height);
        this.autoFocus = autoFocus;

        // The separate ROI setters are pushed only when there is no camera. Otherwise only the
        // Rect field is kept.
        if (isNoCameraMode()) {
            regionOfInterestLeft(left);
            regionOfInterestTop(top);
            regionOfInterestWidth(width);
            regionOfInterestHeight(height);
        }
    }

    public void setTorch(boolean on) {
        Debug.debug("CDL", "setTorch(" + on + ")");
        checkNotClosed();
        torchOn = on;
        // If the preview is not running, only the flag is stored, and it is expected to be applied
        // when the preview starts.
        if (previewRunning) {
            cameraWrapper.setTorch(on);
        }

    }

    @Deprecated
    public void setVerificationType(CD_VerificationType vt) {

        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_VERIFICATION", verificationTypeName(vt));

        // Set a verification type
        switch (vt) {
            case CD_Verification_ISO15415: {
                verificationType = 1;
            }
            break;
            case CD_Verification_AIMDPM: {
                verificationType = 2;
            }
            break;
            case CD_Verification_None:
            default:
                verificationType = 0;
                break;
        }
    }

    public void setWhiteBalance(boolean auto_wb, String wb_mode) {
        cameraWrapper.setWhiteBalance(auto_wb, wb_mode);
    }

    public void startCameraPreview() {
        Debug.debug("CDL", "startCameraPreview()");

        checkNotClosed();

        cameraWrapper.startCameraPreview();
    }

    boolean previewRunning;

    public synchronized void startDecoding() {
        Debug.debug("CDL", "startDecoding()");

        checkNotClosed();

        // The count is reset before the preview starts so that frames from this session count from
        // zero.
        decodedCount = 0;
        startCameraPreview();

        cameraWrapper.startDecoding();
    }

    public void stopCameraPreview() {
        Debug.debug("CDL", "stopCameraPreview()");
        checkNotClosed();
        cameraWrapper.stopCameraPreview(cameraId);
    }

    public synchronized void stopDecoding() {
        Debug.debug("CDL", "stopDecoding()");
        // Here the counter is cleared before the closed check, so a closed instance still has its
        // count reset before the check throws.
        decodedCount = 0;

        checkNotClosed();

        cameraWrapper.stopDecoding();
    }





    class Camera2 implements CameraWrapper {

        private CameraManager cameraManager;
        private CameraCharacteristics characteristics;
        CameraDevice cameraDevice;
        private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);
        private ImageReader imageReader;
        Size previewSize;
        Size pictureSize;
        CameraCaptureSession captureSession;

        CaptureRequest.Builder requestBuilder;
        CountDownLatch openLatch = new CountDownLatch(1);

        TextureView cameraPreview;
        ByteBuffer frameBuffer;
        final Object imageLock = new Object();
        private byte[] frameBytes;
        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableHandler(this);
        CameraCaptureSession.CaptureCallback captureCallback = new FocusCaptureCallback(this);
        Runnable autoFocusResetTask = new AutoFocusResetTask(this);

        public Camera2(boolean lightWeight) {
            if (lightWeight)
                initPreview();
        }

        private StreamConfigurationMap configMap;

        /**
         * Convert diopters to a distance which makes more sense to a person.
         *
         * @param d diopter power
         * @return distance in inches
         */
        private double diopterToInches(float d) {
            // Converts diopters (1/metres) to inches: 1/d gives metres and dividing by 0.0254
            // gives inches, so 10 diopters gives 0.1 m, about 3.94 inches. A zero d gives positive
            // infinity rather than an exception.
            return 1.0 / d / 0.0254;
        }

        /**
         * Convert inches to diopters
         *
         * @param inches
         * @return diopters
         */
        private float inchesToDiopter(double inches) {
            // Inverse of diopterToInches: inches times 0.0254 gives metres and 1/metres gives
            // diopters, so 3.94 inches gives about 10 diopters. A zero input gives positive
            // infinity.
            return (float) (1 / (inches * 0.0254));
        }

        /**
         * Get the minimum focus distance of the camera.
         *
         * @param characteristics characteristics to query
         * @return Minimum focal distance if provided or 0 if not.
         */
        private float getMinimumFocusDistance(CameraCharacteristics characteristics) {
            try {
                // The boxed Float is unboxed on return, so a characteristic the device does not
                // report becomes a NullPointerException and lands in the catch below, giving 0.
                return characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ex) {
                Debug.warn("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0.0f;
            }
        }

        private Size findClosestPreviewSizeByDimensions(android.util.Size[] availableSizes, int width, int height) {
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + width + ", " + height + ")");
            if (availableSizes == null || availableSizes.length == 0)
                return null;
            android.util.Size best = null;
            double bestDifference = Double.MAX_VALUE;

            for (android.util.Size size : availableSizes) {
                // Optimize to minimize any differences for width or height
                double diff = Math.abs(size.getHeight() - height) + Math.abs(size.getWidth() - width);
                // A strict less-than keeps the first of several equally close sizes, so array
                // order breaks ties.
                if (diff < bestDifference) {
                    best = size;
                    bestDifference = diff;
                }
            }

            if (best != null) {
                Debug.verbose("CDL.Camera2", "getClosestPreviewSize returns size " + best.getWidth() + " x " + best.getHeight());
                return new Size(best.getWidth(), best.getHeight());
            }
            return null;
        }

        private Size findClosestPreviewSizeByAspect(android.util.Size[] availableSizes, Size pictureSize, double targetRatio) {
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + pictureSize + ", " + targetRatio + ")");
            if (availableSizes == null || availableSizes.length == 0 || pictureSize == null)
                return null;

            // The ratio is treated as height over width at most 1, so a wider-than-tall ratio such
            // as 16/9 is inverted to 9/16 before use.
            if (targetRatio > 1.0) {
                Debug.error("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                targetRatio = 1.0 / targetRatio;
            }
            // The target keeps the picture's pixel area at the requested ratio. For a 1920x1080
            // picture and ratio 0.75, the area is 2073600, the height is sqrt(1555200) = 1247 and
            // the width is 1247/0.75 = 1662.
            int pictureArea = pictureSize.width * pictureSize.height;
            // The int multiplication of width and height can overflow only for pictures above
            // about 2.1 gigapixels.
            int targetHeight = (int) Math.sqrt(pictureArea * targetRatio);
            int targetWidth = (int) (targetHeight / targetRatio);

            return findClosestPreviewSizeByDimensions(availableSizes, targetWidth, targetHeight);
        }

        final void configureTransform2(int viewWidth, int viewHeight) {

            Debug.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (null == cameraPreview || null == previewSize) {
                return;
            }

            int rotation = Utilities.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // Height and width are swapped on purpose because the sensor buffer is landscape while
            // the view is laid out for the display orientation.
            RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            // Only the 90 and 270 rotations get a transform. Other rotations leave an identity
            // matrix, which resets any earlier transform on the view.
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // Takes the larger scale so the preview fills the view and crops the overflow
                // rather than letterboxing.
                float scale = Math.max(
                        (float) viewHeight / previewSize.height,
                        (float) viewWidth / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                // The Surface constants are 1 for ROTATION_90 and 3 for ROTATION_270, so this
                // rotates by -90 or +90 degrees respectively.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            cameraPreview.setTransform(matrix);
        }


        int lastAfState = -1;
        int afTriggerCount = 0;
        int errorCount = 0;

        private void updateAfState(CaptureResult result) {
            // The key is read twice, and the null check must come first because the unboxing below
            // would otherwise throw.
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null)
                return;
            int afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Repeated states are logged only while inactive
            if (afState == lastAfState && afState != CaptureRequest.CONTROL_AF_STATE_INACTIVE)
                return;
            lastAfState = afState;
            String afStateString;
            if (afState == CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN)
                afStateString = " active scan";
            else if (afState == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                // Every settled state (focused locked, inactive, not focused locked, passive
                // focused) clears debugMode, while scanning states leave it as it is.
                debugMode = false;
                afStateString = " focused locked";
            } else if (afState == CaptureRequest.CONTROL_AF_STATE_INACTIVE) {
                debugMode = false;
                // Unboxing assumes the builder has CONTROL_AF_MODE set, which it must be once a
                // request has been built from a template.
                final int controlAFMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                if (controlAFMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                    // Runs the reset synchronously on the capture callback thread instead of
                    // posting it.
                    autoFocusResetTask.run();
                }
                afStateString = " inactive";
            } else if (afState == CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                debugMode = false;
                afStateString = " not focused locked";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                debugMode = false;
                afStateString = " passive focused";
            } else if (afState == CaptureRequest.CONTROL_AF_STATE_PASSIVE_SCAN)
                afStateString = " passive scan";
            else if (afState == CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED)
                afStateString = " passive unfocused";
            else
                afStateString = " ?";
            Debug.debug("CDL.Camera2", "afState " + afState + afStateString);
        }


    }
}
