package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ConditionVariable;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.core.app.ActivityCompat;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The barcode decoding engine.
 */
public class CortexDecoderLibrary {

    private static CortexDecoderLibrary instance = null;

    // Incremented after a successful decode by CRD_DecodeMulti().
    static int instanceCount = 0;

    Context context;

    private static NativeLib nativeLib;


    private static String licenseKey;

    private static String licenseKey2;

    private static boolean licenseActivated = false;

    /**
     * An enum used with the enableVerifier method.
     */
    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    /**
     * An enum returned by the getDecoderSecurityLevel method.
     */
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

    private int decoderSecurityLevel;

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv,
    }

    final static LicenseType licenseType = LicenseType.CD_License_EDK;

    public enum CD_PerformanceType {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }


    private HashSet<SymbologyType> licensedSymbologies;

    private HashSet<CD_PerformanceType> licensedPerformanceTypes;

    private CortexDecoderLibraryCallback callback;

    private SurfaceHolder surfaceHolder;

    private int decodeModeFlag;

    private int lastStatusCode;
    private boolean previewRequested;
    private boolean decodingEnabled;
    private static final String TAG = "CDL";

    private boolean beepEnabled;
    private boolean vibrateEnabled;
    private boolean multiFrameEnabled;
    private boolean multiCodeEnabled;
    private int maxCodeCount;
    private Resolution decoderResolution;
    boolean autoFocusAndInterval;
    private boolean codewordsOutput;
    boolean fixedExposureMode;
    private boolean imageCaptureEnabled;
    private int capturedFrameCount;
    private int decodeLevel;
    private int executionCount;

    private int roiLeft;
    private int roiTop;
    private int roiWidth;
    private int roiHeight;
    private int decodeLimit;
    private boolean roiEnabled;
    private boolean ensureRoi;

    private Size imageSize;

    private BeepPlayer beepPlayer;


    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    // Stores multiFrame decoded data message to LinkedHashSet of strings
    private LinkedHashSet<String> multiFrameData;

    // Stores multiFrame decoded data symbology type
    private List<SymbologyType> multiFrameSymbologies;

    // Stores multiFrame decoded barcode coordinates
    private List<int[]> barcodeCorners;

    private List<Integer> decodeTimes;

    // Holds the decode state flag.
    private int decodingState;

    private int consecutiveFailures;

    // Closed while the native decoder is running
    private ConditionVariable decodeLock;

    private ByteBuffer frameBuffer;

    // Buffer that is not captured as an image
    private ByteBuffer lastFrameBuffer;

    private String cameraApi;

    Bitmap capturedImage;
    Bitmap firstCapturedImage;
    Bitmap lastCapturedImage;

    // Duration of the last camera decode in milliseconds
    private long lastDecodeTime;

    // Used to access Camera object from Wrapper class
    private CameraWrapper cameraWrapper;

    private boolean autoFocusResetByCount;

    /**
     * Decodes one frame held in a buffer.
     *
     * @param buffer the frame data
     * @param width  width of the frame in pixels
     * @param height height of the frame in pixels
     * @param stride row stride of the frame
     */
    public void doDecode(ByteBuffer buffer, int width, int height, int stride) {
        // Both checks guard the whole method: with no instance or a null buffer, nothing happens
        // and no callback fires.
        if (instance != null && buffer != null) {
            // In camera mode, frames that arrive after decoding is switched off are dropped before
            // any native state is touched. In no-camera mode, every frame is processed whatever
            // decodingEnabled says.
            if (!decodingEnabled && !isNoCameraMode()) {
                return;
            }
            // The decode state is reset to 0 for the duration of this call. In camera mode it goes
            // back to 1 at the end, unless a failed result returns early.
            updateDecodeState(0);
            long currentTimeMillis = System.currentTimeMillis();
            // Because && binds tighter than ||, the condition only holds in no-camera mode when
            // the license type is none of the four known types. The constant licenseType is EDK,
            // so this branch is not taken as the code stands.
            if (isNoCameraMode() && (!isLicenseActivated() || licenseType != LicenseType.CD_License_Gemalto
                    && licenseType != LicenseType.CD_License_Gemalto_UnEnv)
                    && licenseType != LicenseType.CD_License_EDK && licenseType != LicenseType.CD_License_Expiration) {
                notifyDecodeFailure();
                return;
            }
            ((Buffer) buffer).rewind();
            // The frame description (buffer, width, height, stride) and the per-decode settings
            // are pushed again on every call, so setter changes made between frames take effect on
            // the next frame.
            CRD_Set(0, buffer);
            CRD_Set(1, width);
            CRD_Set(2, height);
            CRD_Set(3, stride);
            int status = -100;
            CRD_Set(311, decoderSecurityLevel);
            CRD_Set(35, decodeLimit);
            // Region-of-interest values are sent only while ROI decoding is on. Turning it off is
            // handled in enableROIDecoding, which writes zeros to the same properties.
            if (roiEnabled) {
                CRD_Set(306, roiLeft);
                CRD_Set(307, roiTop);
                CRD_Set(308, roiWidth);
                CRD_Set(309, roiHeight);
                CRD_Set(350, ensureRoi);
            }
            CRD_Set(268, codewordsOutput ? 1 : 0);
            // Frame center: x in the high 16 bits, y in the low 16 bits
            CRD_Set(314, width / 2 << 16 | height / 2);
            // The decode level is scaled by 100 before it is passed on, so level 2 becomes 200.
            CRD_Set(313, decodeLevel * 100);
            if (!isNoCameraMode()) {
                Debug.verbose(TAG, "Starting decode");
                Debug.error(TAG, "2 CRD_InitVerifier Resolution:(" + decoderResolution + ")");
                Resolution resolution = decoderResolution;
                // Full effort (100) is used only for the 1920x1080 and 3840x2160 decoder
                // resolutions. Every other resolution, including null, gets 50.
                if (resolution != Resolution.Resolution_1920x1080 && resolution != Resolution.Resolution_3840x2160) {
                    setDecodeEffort(50);
                } else {
                    setDecodeEffort(100);
                }
                // Images are captured only at decode level 2 or above, and never from
                // lastFrameBuffer. Clearing lastCapturedImage otherwise keeps a stale bitmap from
                // being attached to a later result.
                if (imageCaptureEnabled && decodeLevel >= 2 && buffer != lastFrameBuffer) {
                    lastCapturedImage = bufferToBitmap(buffer, width, height, 0L);
                    // In mode 1, only the first frame after a success is also kept as
                    // firstCapturedImage. capturedFrameCount is reset to 0 when a decode is
                    // handled.
                    if (decodeModeFlag == 1) {
                        capturedFrameCount++;
                        if (capturedFrameCount == 1) {
                            firstCapturedImage = bufferToBitmap(buffer, width, height, 0L);
                            saveFirstCapturedImage();
                        }
                    }
                } else {
                    lastCapturedImage = null;
                }
                // decodeLock stays closed only while the native decode runs. Code that waits on it
                // therefore blocks until this frame is finished. It must be reopened on every
                // path, so nothing between close and open may return.
                decodeLock.close();
                // Both branches set the same multi-code count. They differ only in the argument to
                // decodeMulti: 0 when multi-code is off, maxCodeCount when it is on.
                if (!multiCodeEnabled) {
                    setMultiCodeCount(maxCodeCount);
                    status = decodeMulti(0);
                } else {
                    setMultiCodeCount(maxCodeCount);
                    status = decodeMulti(maxCodeCount);
                }
                decodeLock.open();
                Debug.debug(TAG, "CRD_DecodeMulti returns - " + status);
            }
            // No-camera mode always decodes at full effort and skips image capture and timing.
            if (isNoCameraMode()) {
                setDecodeEffort(100);
                decodeLock.close();
                if (!multiCodeEnabled) {
                    setMultiCodeCount(maxCodeCount);
                    status = decodeMulti(0);
                } else {
                    setMultiCodeCount(maxCodeCount);
                    status = decodeMulti(maxCodeCount);
                }
                decodeLock.open();
            }
            // Decoding may have been disabled while the native call was running. In that case the
            // camera-mode result is thrown away, and lastStatusCode and decodingState are left
            // untouched.
            if (!decodingEnabled && !isNoCameraMode()) {
                return;
            }
            lastStatusCode = status;
            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            Debug.verbose(TAG, "Decode time " + elapsed + " ms");
            Debug.verbose(TAG, "Decode successful status code " + status);
            if (!isNoCameraMode()) {
                lastDecodeTime = elapsed;
            }
            // Status codes from 1 to 899 count as successes. 0 means the search finished without a
            // result, and 900 and above are error codes.
            if (status > 0 && status < 900) {
                Debug.verbose(TAG, "Decode successful");
                // instanceCount is static, so it counts successes across all objects.
                // executionCount is per object.
                instanceCount++;
                executionCount++;
                Debug.error("ExecutionCount: ", "" + executionCount);
                // Only a result that handleDecodeResults accepts ends the frame here. If it
                // returns false, the code falls through and still sets the state to 1 below.
                if (handleDecodeResults(buffer, width, height, status)) {
                    capturedFrameCount = 0;
                    if (!isNoCameraMode()) {
                        decodingState = 1;
                        // A handled success in camera mode resets the failure streak.
                        consecutiveFailures = 0;
                    }
                    return;
                }
            } else if (status == 999) {
                Debug.verbose(TAG, "DECODE_QUIT");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 900) {
                Debug.error(TAG, "ERR_INVALID_HANDLE");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 901) {
                Debug.error(TAG, "ERR_INSUFFICIENT_MEMORY");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 902) {
                Debug.error(TAG, "ERR_INVALID_PROPERTY");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 903) {
                Debug.error(TAG, "ERR_INVALID_VALUE");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 904) {
                Debug.error(TAG, "ERR_RESERVED_1");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 905) {
                Debug.error(TAG, "ERR_NO_SYMBOLOGY_ENABLED");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 906) {
                Debug.error(TAG, "ERR_MULTICODE_UNSUPPORTED");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else if (status == 912) {
                Debug.error(TAG, "ERR_EXECUTION_COUNT_EXCEEDED");
                if (isNoCameraMode()) {
                    notifyDecodeFailure();
                }
            } else {
                boolean noCameraMode = isNoCameraMode();
                if (status == 0) {
                    // A 0 status is reported as a failure in no-camera mode only when neither side
                    // equals 10. A frame with width 10 or height 10 ends silently.
                    if (noCameraMode && width != 10 && height != 10) {
                        notifyDecodeFailure();
                    }
                    Debug.verbose(TAG, "SEARCH_COMPLETED");
                } else if (noCameraMode) {
                    notifyDecodeFailure();
                }
            }
            // Setting the state back to 1 marks the camera pipeline as ready for the next frame
            // after any result that was not handled.
            if (!isNoCameraMode()) {
                decodingState = 1;
            }
        }
    }

    /**
     * Decodes one frame held in a byte array.
     */
    public void doDecode(byte[] data, int width, int height, int stride) {
        // The array is copied into a direct buffer of the same length. The delegated call rewinds
        // it before decoding, so the position left by put does not matter. A null array throws
        // here.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        doDecode(buffer, width, height, stride);
    }

    /**
     * Decodes a frame and returns the result directly.
     *
     * @return the decode result, or null if the frame could not be decoded
     */
    public Result doDecodeForResult(byte[] data, int width, int height) {
        // This path works only in no-camera mode and only for a non-empty array. Every other case
        // returns null rather than throwing.
        if (isNoCameraMode() && instance != null && data != null && data.length > 0) {
            int size = width * height;
            // Guards against zero or negative dimensions. An int overflow of width * height that
            // wraps negative is rejected here as well.
            if (size > 0) {
                // By precedence, activation is checked only for the Gemalto_UnEnv type. EDK and
                // Expiration pass without it.
                if (isLicenseActivated() && licenseType == LicenseType.CD_License_Gemalto_UnEnv
                        || licenseType == LicenseType.CD_License_EDK
                        || licenseType == LicenseType.CD_License_Expiration) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Only the first width * height bytes are decoded, one byte per pixel, with
                    // stride equal to width. An array shorter than that makes put throw.
                    frameBuffer = ByteBuffer.allocateDirect(size);
                    ((Buffer) frameBuffer).rewind();
                    frameBuffer.put(data, 0, size);
                    ((Buffer) frameBuffer).rewind();
                    // The start time is passed in so decodeForResult can measure from before the
                    // copy.
                    Result result = decodeForResult(frameBuffer, width, height, width, currentTimeMillis);
                    ((Buffer) frameBuffer).clear();
                    ((Buffer) frameBuffer).rewind();
                    return result;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * <p>
     * Enables or disables beep on scan.
     *
     * @param beepOnScan the beepOnScan to set
     */
    public void enableBeepPlayer(boolean beepOnScan) {

        Debug.debug(TAG, "enableBeepOnScan(" + beepOnScan + ")");
        checkNotClosed();

        beepEnabled = beepOnScan;

    }

    public void enableCodewordsOutput(boolean enabled) {
        codewordsOutput = enabled;
    }

    public void enableDecodeCountPerMin(boolean enabled) {
        if (enabled) {
            startDecodeCountTimer();
        } else {
            stopDecodeCountTimer();
        }
    }

    public void enableFixedExposureMode(boolean enabled) {
        fixedExposureMode = enabled;
    }

    /**
     * If you are using the multiCode functionality, it is possible
     * to request the decode data to be ordered by priority.
     *
     * @param enableMultiCodePriority
     */
    public void enableMultiCodeOutputByPriority(boolean enableMultiCodePriority) {
        // The native property takes 1 or 0, not a boolean.
        if (enableMultiCodePriority == true) {
            CRD_Set(607, 1);
        } else {
            CRD_Set(607, 0);
        }
    }

    /**
     * Enables or disables multi-frame decoding. The collected multi-frame data is cleared.
     */
    public void enableMultiFrameDecoding(boolean enabled) {
        multiFrameEnabled = enabled;
        // Switching mode in either direction discards collected multi-frame results. Turning
        // multi-frame on also forces multi-code off, so the two are never on together through this
        // method.
        multiFrameSymbologies.clear();
        multiFrameData.clear();
        barcodeCorners.clear();
        decodeTimes.clear();
        if (enabled) {
            multiCodeEnabled = false;
        }
    }

    public void enableMultiResolutionDecoding(boolean enabled) {
        Debug.debug(TAG, "enableMultiResolution(" + enabled + ")");
        CRD_Set(372, enabled);
    }

    /**
     * Enables or disables decoding within the region of interest.
     * Disabling it resets the region of interest.
     */
    public void enableROIDecoding(boolean enabled) {
        roiEnabled = enabled;
        if (!roiEnabled) {
            // Both the fields and the native properties are zeroed, so a later enable starts from
            // an empty region until new values are set.
            regionOfInterestLeft(0);
            regionOfInterestTop(0);
            regionOfInterestWidth(0);
            regionOfInterestHeight(0);
            CRD_Set(306, 0);
            CRD_Set(307, 0);
            CRD_Set(308, 0);
            CRD_Set(309, 0);
        }
    }

    /**
     * <p>
     * Save the scanned image to local storage.
     *
     * <p>
     * For Marshmallow and above, the app must request the permission WRITE_EXTERNAL_STORAGE
     * before this option can be enabled.
     */
    public void enableScannedImageCapture(int saveImageType) {
        // Without the storage permission, capture is forced off and the method returns before
        // checkNotClosed runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                Debug.error(TAG, "Requires External Storage permission to be granted to enable Image Capture " +
                        "mode.");
                Debug.debug(TAG, "enableScannedImageCapture(" + false + ")");

                imageCaptureEnabled = false;
                decodeModeFlag = 0;
                return;
            }
        }

        Debug.debug(TAG, "enableScannedImageCapture(" + saveImageType + ")");
        checkNotClosed();
        // Values other than 0, 1 and 2 are stored as the mode but leave imageCaptureEnabled as it
        // was.
        decodeModeFlag = saveImageType;

        if (saveImageType == 0) {
            imageCaptureEnabled = false;
        } else if (saveImageType == 1) {
            imageCaptureEnabled = true;
        } else if (saveImageType == 2) {
            imageCaptureEnabled = true;
        }
    }

    /**
     * <p>
     * The app must request the permission WRITE_EXTERNAL_STORAGE
     * before this option can be enabled.
     */
    @Deprecated
    public void enableScannedImageCapture(boolean saveImage) {
        Debug.error(TAG, "PLEASE USE enableScannedImageCapture(int saveImageType)");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                Debug.error(TAG, "Requires External Storage permission to be granted to enable Image Capture " +
                        "mode.");
                Debug.debug(TAG, "enableScannedImageCapture(" + false + ")");
                imageCaptureEnabled = false;
                decodeModeFlag = 0;
                return;
            }
        }
        Debug.debug(TAG, "enableScannedImageCapture(" + saveImage + ")");
        checkNotClosed();
        imageCaptureEnabled = saveImage;
        // This overload maps true to mode 2, so the first-image capture tied to mode 1 never
        // happens through it.
        decodeModeFlag = (saveImage) ? 2 : 0;
    }

    /**
     * <p>
     * Initializes the verifier of decoded barcodes.
     *
     * @param verificationType Type of verifier to initialize.
     * @param verifierWidth    width of expected image to verify
     * @param verifierHeight   height of expected image to verify
     * @param gridInitSize     grid size used for initialization
     * @param gridWarkSize     grid size used for watermark detection
     */
    public void enableVerifier(CD_VerificationType verificationType, int verifierWidth, int verifierHeight, int gridInitSize, int gridWarkSize) {
        // Any earlier verifier is freed first, so calling this again replaces it, and passing None
        // simply turns it off.
        freeVerifier();
        Debug.error(TAG, "free CRD_InitVerifier Resolution:(" + decoderResolution + ")");

        setVerificationType(verificationType);

        if (verificationType != CD_VerificationType.CD_Verification_None) {
            String strMsg = "";
            // In no-camera mode the sizes are capped at 2560x2048 and the grids at 177. The values
            // actually used appear in the log message.
            if (isNoCameraMode()) {
                verifierWidth = Math.min(verifierWidth, 2560);
                verifierHeight = Math.min(verifierHeight, 2048);
                gridInitSize = Math.min(gridInitSize, 177);
                gridWarkSize = Math.min(gridWarkSize, 177);
                initVerifier(verifierWidth, verifierHeight, gridInitSize, gridWarkSize);
                strMsg = "init CRD_InitVerifier:(" + verifierWidth + "," + verifierHeight + ")";
            } else {
                initVerifier(verifierWidth, verifierHeight, gridInitSize, gridWarkSize);
                strMsg = "init CRD_InitVerifier:(" + verifierWidth + "," + verifierHeight + ")";
            }

            Debug.error(TAG, strMsg);
        }

    }

    public void enableVibrateOnScan(boolean vibrateOnScan) {

        Debug.debug(TAG, "enableVibrateOnScan(" + vibrateOnScan + ")");
        checkNotClosed();
        vibrateEnabled = vibrateOnScan;
    }

    /**
     * This method specifies whether the region of interest is enforced
     * while decoding.
     *
     * @param ensureRoi Set true to enforce region of interest, false to not use one.
     */
    public void ensureRegionOfInterest(boolean ensureRoi) {
        Debug.debug(TAG, "ensureRegionOfInterest(" + ensureRoi + ")");
        checkNotClosed();
        this.ensureRoi = ensureRoi;
    }

    public void generateDeviceID() {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            runInBackground(new DeviceIdGenerator(this));
        }
    }

    public List<int[]> getBarcodeCornersArray() {
        // Never returns null, but it returns the live list itself, which enableMultiFrameDecoding
        // clears.
        List<int[]> corners = barcodeCorners;
        if (corners != null) {
            return corners;
        }
        return new ArrayList<>();
    }

    public String getCameraAPI() {
        return cameraApi;
    }

    /**
     * Get the view that shows the camera preview.
     *
     * @return the camera preview view
     */
    public View getCameraPreview() {
        Debug.debug(TAG, "getCameraPreview()");
        checkNotClosed();
        return cameraWrapper.getCameraPreview();
    }

    public String getConfigStringForDataFormatting() {
        return PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
    }

    public String getConfigStringForDataParsingType(CD_DataParsingType type) {
        // DL parsing and JSON DL parsing read the same stored string.
        String key = "CDSDK_PERF_DataParsing_DLParsing_String";
        Context ctx;
        switch (type) {
            case CD_DataParsing_Disabled:
                return "";
            case CD_DataParsing_DLParsing:
            case CD_DataParsing_JSONDLParsing:
                ctx = context;
                break;
            case CD_DataParsing_StrMatchReplace:
                ctx = context;
                key = "CDSDK_PERF_StrMatchReplace_String";
                break;
            case CD_DataParsing_GS1Parsing:
                ctx = context;
                key = "CDSDK_PERF_GS1Parsing_String";
                break;
            case CD_DataParsing_UDIParsing:
                ctx = context;
                key = "CDSDK_PERF_UDIParsing_String";
                break;
            case CD_DataParsing_ISOParsing:
                ctx = context;
                key = "CDSDK_PERF_ISOParsing_String";
                break;
            default:
                return "";
        }
        return PrefUtil.getStoredSettingsFromPreferencesString(ctx, key, "");
    }

    public CD_DPMType getCurrentDPMType() {
        return parseDpmType(PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DPM",
                dpmTypeName(CD_DPMType.CD_DPM_Disabled)));
    }

    public CD_DataParsingType getCurrentDataParsingType() {
        return parseDataParsingType(PrefUtil.getStoredSettingsFromPreferencesInt(context,
                "cdsdk_format_output_option_validation", 0));
    }

    /**
     * <p>
     * Query the current focus mode of the camera.
     *
     * @return the current focus mode
     */
    public String getCurrentFocusMode() {
        return cameraWrapper.getCurrentFocusMode();
    }

    /**
     * Get the current verification type set through enableVerifier.
     *
     * @return the verification type {@link CD_VerificationType}
     */
    public CD_VerificationType getCurrentVerificationType() {
        String key = "CDSDK_PERF_VERIFICATION";
        return parseVerificationType(PrefUtil.getStoredSettingsFromPreferencesString(context, key, verificationTypeName(CD_VerificationType.CD_Verification_None)));
    }

    public List<Integer> getDecodeTime() {
        // Created lazily so callers never get null. The same list is returned and shared, not
        // copied.
        if (decodeTimes == null) {
            decodeTimes = new ArrayList<>();
        }
        return decodeTimes;
    }

    /**
     * Get the decoder security level.
     *
     * @return the decoder security {@link CD_DecoderSecurityLevel}
     */
    public CD_DecoderSecurityLevel getDecoderSecurityLevel() {
        // Only the listed codes map to a level. Any other stored value reads back as level 0.
        switch (decoderSecurityLevel) {
            case 0:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0;
            case 1:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel1;
            case 2:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel2;
            case 3:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel3;
            case 11:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel11;
            case 12:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel12;
            case 21:
                return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel21;

        }
        return CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0;
    }

    /**
     * <p>
     * Gets the display orientation of the camera with respect to the
     * natural orientation of the device.
     *
     * @return rotation of the display with respect to the camera
     */
    public int getDisplayOrientationWrtCamera() {
        Debug.debug(TAG, "getDisplayOrientationWrtCamera()");
        checkNotClosed();
        return cameraWrapper.getDisplayOrientationWrtCamera();
    }

    public int[] getExposureCompensationRange() {
        return cameraWrapper.getExposureCompensationRange();
    }

    public float getExposureStep() {
        return cameraWrapper.getExposureStep();
    }

    public float getExposureValue() {
        return cameraWrapper.getExposureValue();
    }

    public long getFixedExposureTime() {
        return cameraWrapper.getFixedExposureTime();
    }

    public long[] getFixedExposureTimeRange() {
        return cameraWrapper.getFixedExposureTimeRange();
    }

    public float[] getFocusDistance() {
        return cameraWrapper.getFocusDistance();
    }

    /**
     * Get the license expiration date.
     *
     * @return the last second of the expiration day, or null if there is none
     */
    public Date getLicenseExpirationDate() {
        // Encoded as (year - 1900) * 512 + (day of year - 1)
        int encodedDate = getParam(33, 0);
        // Example: an encoded value of 1030 gives 1030 / 512 = 2 years past 1900, and 1030 % 512 +
        // 1 = 7 as the day of year. Any value below 512 means no expiration and returns null.
        int year = encodedDate / 512;
        int dayOfYear = encodedDate % 512 + 1;
        if (year == 0) {
            return null;
        }
        // The calendar starts from the current time, so milliseconds are carried over. Setting
        // 23:59:59 makes the date cover the whole last day.
        Calendar calendar = Calendar.getInstance();
        year += 1900;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());
        return date;
    }

    public HashSet<CD_PerformanceType> getLicensedPerformanceFeatures() {
        Debug.debug(TAG, "getLicensedPerformanceFeatures()");
        // An empty set is returned rather than null when nothing has been licensed yet. A non-null
        // set is the internal one, not a copy.
        if (licensedPerformanceTypes == null) {
            return new HashSet<CD_PerformanceType>();
        }
        return licensedPerformanceTypes;
    }

    /**
     * This method to return list of symbologies that are licensed for use.
     *
     * @return the licensedSymbologies
     */
    public HashSet<SymbologyType> getLicensedSymbologies() {
        Debug.debug(TAG, "getLicensedSymbologies()");
        if (licensedSymbologies == null) {
            return new HashSet<SymbologyType>();
        }
        return licensedSymbologies;
    }

    public float getMaxZoom() {
        return cameraWrapper.getMaxZoom();
    }

    public String getSdkVersion() {
        return "2.8.1";
    }

    public ArrayList<String> getSensitivityBoost() {
        return cameraWrapper.getSensitivityBoost();
    }

    /**
     * Get the image size used for the region of interest.
     *
     * @return the image size
     */
    public Size getSizeForROI() {
        Debug.debug(TAG, "Image Size(" + imageSize + ")");
        checkNotClosed();
        return imageSize;
    }

    /**
     * you can query the Decoder engine for supported image resolution that can be
     * used for decoding
     *
     * @return List of Size
     */
    public List<Size> getSupportedCameraResolutions() {
        Debug.debug(TAG, "getSupportedCameraResolutions()");
        checkNotClosed();
        return cameraWrapper.getSupportedResolution();

    }


    /**
     * This is a query to check what {@link CameraType} is supported by the
     * camera hardware.
     *
     * @return Array of {@link CameraType}
     */
    public CameraType[] getSupportedCameraTypes() {
        Debug.debug(TAG, "getSupportedCameraTypes()");
        checkNotClosed();
        List<CameraType> cameraTypes = new ArrayList<CameraType>();
        for (CameraType type : CameraType.values()) {
            if (cameraWrapper.isCameraTypeSupported(type))
                cameraTypes.add(type);
        }
        return cameraTypes.toArray(new CameraType[0]);
    }

    /**
     * you can query the Decoder engine the focus modes supported by the Camera hardware.
     *
     * @return array of {@link Focus}
     */
    public Focus[] getSupportedFocusModes() {
        Debug.debug(TAG, "getSupportedFocusModes()");
        checkNotClosed();
        List<Focus> supportedModes = new ArrayList<Focus>();
        for (Focus mode : Focus.values()) {
            if (cameraWrapper.isFocusModeSupported(mode))
                supportedModes.add(mode);
        }
        return supportedModes.toArray(new Focus[0]);
    }

    public String[] getSupportedWhiteBalance() {
        return cameraWrapper.getSupportedWhiteBalance();
    }

    public float[] getZoomRatios() {
        return cameraWrapper.getZoomRatios();
    }

    /**
     * Queries the camera to see if there is a torch.
     *
     * @return true if the camera has a torch/flash.
     */
    public boolean hasTorch() {
        Debug.debug(TAG, "hasTorch()");
        checkNotClosed();
        return cameraWrapper.hasTorch();
    }

    public boolean isAutoFocusResetByCount() {
        return autoFocusResetByCount;
    }

    public boolean isAutoFocusResetWithInterval() {
        return autoFocusAndInterval;
    }

    public boolean isDataFormattingEnabled() {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_PERF_DataFormatting_Enable", 0) == 1;
    }

    public boolean isFixedExposureModeSupported() {
        return cameraWrapper.isFixedExposureModeSupported();
    }

    public boolean isLicenseActivated() {
        // Gemalto types read the persisted "LICENSED" flag. All other types use the static
        // in-memory flag, which lasts only as long as the process.
        if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
            return licenseActivated;
        }
        return preferences.getBoolean("LICENSED", false);
    }

    /**
     * Checks whether the license has expired.
     *
     * @return <code>true</code> if the SDK version has expired or if the
     * SDK was activated but the activation has expired.
     */
    public boolean isLicenseExpired() {

        // Verifier state 2 alone counts as expired, even without activation.
        if (getVerifierState() == 2) {
            return true;
        }

        // The warm-up is run only when activated, and only its return code 908 means expired.
        return isLicenseActivated() && warmUpDecoder() == 908;
    }

    public boolean isZoomSupported() {
        return cameraWrapper.isZoomSupported();
    }

    public String libraryVersion() {
        return "2.8.1";
    }

    public void loadLicenseFile(String licenseFile) {
        // Loading is done off the calling thread, and only for Gemalto license types. For the EDK
        // type used here the call does nothing.
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            runInBackground(new LicenseFileLoader(this, licenseFile));
        }
    }

    /**
     * Determines whether or not low contrast barcode recognition is enabled.
     *
     * @param isEnabled True to enable this feature, false to disable it.
     */
    public void lowContrastDecodingEnabled(boolean isEnabled) {
        CRD_Set(355, isEnabled);
    }

    /**
     * Play the beep sound.
     */
    public void playBeepSound() {
        Debug.debug(TAG, "playBeepSound()");
        checkNotClosed();
        beepPlayer.play();
    }

    /**
     * Set this with the height of the region of interest within acquired frame
     * in pixels.
     *
     * @param height the height to set
     */
    public void regionOfInterestHeight(int height) {
        Debug.debug(TAG, "regionOfInterestHeight(" + height + ")");
        checkNotClosed();
        // The value is only stored here and reaches the decoder on the next doDecode call, and
        // only while ROI decoding is enabled.
        roiHeight = height;
    }

    /**
     * Set this with the left of the region of interest within acquired frame in
     * pixels. The origin (0,0) is considered to be the top left of the frame.
     *
     * @param left the left to set
     */
    public void regionOfInterestLeft(int left) {
        Debug.debug(TAG, "regionOfInterestLeft(" + left + ")");
        checkNotClosed();
        roiLeft = left;
    }

    /**
     * Set this with the top of the region of interest within acquired frame in
     * pixels. The origin (0,0) is considered to be the top left of the frame.
     *
     * @param top the top to set
     */
    public void regionOfInterestTop(int top) {
        Debug.debug(TAG, "regionOfInterestTop(" + top + ")");
        checkNotClosed();
        roiTop = top;
    }
}
