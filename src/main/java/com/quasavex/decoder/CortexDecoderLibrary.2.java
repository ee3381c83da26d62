package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class CortexDecoderLibrary {

    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    private static boolean licenseActivated = false;
    static final LicenseType licenseType = LicenseType.CD_License_EDK;
    private int decodeModeFlag;
    private static NativeLib nativeLib;
    private ByteBuffer previewBuffer;
    private ByteBuffer previewCopyBuffer;
    private ByteBuffer rotatedBuffer;
    private ByteBuffer croppedBuffer;
    private ByteBuffer scaledBuffer;
    private ByteBuffer grayBuffer;
    private ByteBuffer auxBuffer;
    private boolean surfaceReady;
    private SurfaceHolder surfaceHolder;
    private Rect regionOfInterest;
    private ByteBuffer pixelBuffer;
    private int lastStatusCode;
    boolean cameraOpen;
    private CortexDecoderLibraryCallback callback;
    LicenseCallback licenseCallback;
    private int decodeState;
    private String charsetName;
    private int decodeLimit;
    private int frameHeight;
    private boolean previewStarted;
    private boolean torchEnabled;
    private Rect previewRect;
    private boolean beepEnabled;
    private Resolution decoderResolution;
    private int frameCount;
    private int exposure;
    private int threshold;
    private int imageHeightSetting;
    private int decodedCount;
    private int decoderToleranceLevel;
    private ConditionVariable decodeLock;
    boolean cameraId;
    private int verifierState;
    private ByteBuffer configBuffer;
    private boolean decodingEnabled;
    private boolean multiFrameEnabled;
    private List<SymbologyType> multiFrameSymbologies;
    private LinkedHashSet<String> multiFrameData;
    private int maxBarcodesPerScan;
    private List<int[]> barcodeCorners;
    private boolean frameDropped;
    private Camera camera;
    private StreamConfigurationMap streamConfigMap;
    private int roiTop;
    private int roiLeft;
    private int roiHeight;
    private int roiWidth;
    private boolean dpmPreset;
    private boolean ensureRoi;
    private int verificationType;
    private Handler mainHandler;
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    private boolean cameraRunning;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private BeepPlayer beepPlayer;
    private boolean scannedImageCaptureEnabled;
    Bitmap cachedBitmap;
    Bitmap debugBitmap;
    Bitmap multiFrameBitmap;
    private long decodeStartTime;
    private CameraWrapper cameraWrapper;
    private HandlerThread handlerThread;
    private Handler mDecodeHandler;

    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }
    public enum CD_DPMType{
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }
    public enum CD_DataParsingType{
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    enum LicenseType {CD_License_Gemalto, CD_License_EDK, CD_License_Expiration, CD_License_Gemalto_UnEnv}

    public enum CD_PerformanceType{
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }

    private static String licenseKey;
    private static String licenseKey2;
    private List<Integer> decodeTimes;
    private String lastBarcode;
    private long lastBarcodeTime;



    /**
     * Reads the stored data-collection policy; it is acted on only when it is exactly 16
     * characters, is not all "0" characters, and its first hex pair parses to 0. A missing or
     * empty preference leaves settings unchanged.
     */
    private void loadDataCollectionPolicy(int mode) { // mode : 1 after license activation
        String policy = PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_policy", "");
        if (TextUtils.isEmpty(policy))
            return;
        if (policy.length() != 16)
            return;
        if(policy.equals("0000000000000000"))
            return;
        // The policy is split into two-character pairs, so a 16-character policy yields 8 pairs,
        // each read as a hex byte.
        String[] policySings = splitIntoPairs(policy);
        int val = parseHexString(policySings[0]);
        if (val == 0)
            applyConfiguration(policySings, mode);
    }

    final void updateVerifierSize(int threshold, int imageHeight) {

        // Rebuilds the verifier only when the requested size differs from the last one applied,
        // with frameCount and exposure holding the previous threshold and image height.
        if(threshold != frameCount || imageHeight != exposure) {
            // With verification off (type 0) nothing is rebuilt and the stored size is left alone,
            // so a later call with the same size after enabling verification still takes effect.
            if (verificationType > 0){

                enableVerifier(getVerificationType(), threshold, imageHeight,
                        this.threshold, imageHeightSetting);

                // The stored size is updated only after enableVerifier has been called, so
                // repeating the same size later is a no-op.
                frameCount = threshold;
                exposure = imageHeight;
            }
        }
    }
    private static int destroyHandle() {
        return getNativeLib().CRD_Destroy(1);
    }
    /**
     * Unknown names map to -1, and the fall-through below turns that into CD_DPM_Disabled rather
     * than throwing.
     */
    private CD_DPMType dpmTypeFromString(String type)
    {
        int dpmtype = -1;
        switch (type) {
            case "CD_DPM_Disabled": dpmtype= 0; break;
            case "CD_DPM_DarkOnLight": dpmtype= 1; break;
            case "CD_DPM_LightOnDark": dpmtype= 2; break;
            case "CD_DPM_LaserChemEtch": dpmtype= 3; break;
            case "CD_DPM_DotpeenAndEtch": dpmtype= 4; break;
        }
        switch (dpmtype) {
            case 0: return CD_DPMType.CD_DPM_Disabled;
            case 1: return CD_DPMType.CD_DPM_DarkOnLight;
            case 2: return CD_DPMType.CD_DPM_LightOnDark;
            case 3: return CD_DPMType.CD_DPM_LaserChemEtch;
            case 4: return CD_DPMType.CD_DPM_DotpeenAndEtch;
        }

        return CD_DPMType.CD_DPM_Disabled;
    }

    /**
     * The integer codes are not the enum ordinals: 2 is JSON DL parsing, 3 is unmapped, and 7 is
     * ISO parsing. Any unlisted value, including 3, falls back to Disabled.
     */
    private CD_DataParsingType dataParsingTypeFromInt(int dataparsingtype)
    {
        switch (dataparsingtype) {
            case 0: return CD_DataParsingType.CD_DataParsing_Disabled;
            case 1: return CD_DataParsingType.CD_DataParsing_DLParsing;
            case 2: return CD_DataParsingType.CD_DataParsing_JSONDLParsing;
            case 4: return CD_DataParsingType.CD_DataParsing_StrMatchReplace;
            case 5: return CD_DataParsingType.CD_DataParsing_GS1Parsing;
            case 6: return CD_DataParsingType.CD_DataParsing_UDIParsing;
            case 7: return CD_DataParsingType.CD_DataParsing_ISOParsing;
        }
        return CD_DataParsingType.CD_DataParsing_Disabled;
    }
    /**
     * Returns null when the active camera API has no configuration map or camera object yet, or
     * when the API is neither "camera1" nor "camera2". Callers must handle null.
     */
    private Size getPreviewSizeRoi(int width, int height)
    {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getCameraAPI().equals("camera2"))
            {
                Debug.error("CDL", "mStreamConfigurationMapObjROi:" + streamConfigMap);
                if(streamConfigMap == null)
                    return null;
                StreamConfigurationMap map = streamConfigMap;
                android.util.Size [] size = map.getOutputSizes(android.graphics.ImageFormat.YUV_420_888);
                // The target aspect ratio is height over width; for example, 720 by 1280 gives a
                // ratio of 1.777.
                Size sizeToSet = Utilities.getClosestPreviewSizeROICamera2(size, width, height, ((double) height * 1.0f) / (double) width);

                return sizeToSet;
            }
            else if(getCameraAPI().equals("camera1"))
            {

                Debug.error("CDL", "mCameraObjROI:" + camera);
                if(camera == null)
                    return null;
                List<Camera.Size> size = camera.getParameters().getSupportedPreviewSizes();
                Size sizeToSet = (Utilities.getClosestPreviewSizeROICamera1(size, width, height, ((double) height * 1.0f) / (double) width));
                return sizeToSet;
            }
            return null;
    }
    private static int freeVerifier() {

        return getNativeLib().CRD_FreeVerifier(1);
    }
    /**
     * Reads resultLength decodes from the native layer. A Result is built only when exactly one
     * barcode is decoded; zero or several results return null after the loop has run.
     */
    private Result buildResult(int resultLength) {
        SymbologyType symType = Utilities.typeFromLibDefExtended(0);
        String [] decodeStrings = new String[resultLength];
        SymbologyType[] symTypes = new SymbologyType[resultLength];
        boolean undefined = false;
        String decodeString = "";
        byte[] dataBytes = null;

        // Read multiple decodes
        for (int i = 0; i < resultLength; ++i) {
            // Field 403 gives the byte length of result i and field 404 its data, so the length
            // must be read before the bytes.
            int length = getMulti(403,i);
            Debug.verbose("CDL", "Barcode result length " + length);
            dataBytes = getMultiBytes(404, length,i);
            decodeString = Utilities.makeStringUsingCharset(dataBytes, charsetName);
            decodeStrings[i] = decodeString;

            // Set symbology type.
            int typeInt = getMulti(402,i);

            // A type of 0 means the basic table has no entry, so field 412 is read for the
            // extended type instead.
            if (typeInt == 0) {
                undefined = true;
                typeInt = getMulti(412,i);
            }
            // Once undefined is set it stays set for later results, which then use the extended
            // table. It is cleared only in no-camera mode.
            if (!undefined) {
                symType = Utilities.typeFromLibDef(typeInt);
            } else {
                symType = Utilities.typeFromLibDefExtended(typeInt);
                if(isNoCameraMode())
                    undefined = false;
            }

            Debug.debug("CDL", "Calling receivedDecodedData(" + decodeString + ", " + symType + ")");
            symTypes[i] = symType;

        }

        if (resultLength == 1) {
            if(cameraRunning)
            {
                captureCurrentImage();
            }
            if(beepEnabled) {
                playBeep();
            }
            // dataBytes, decodeString and symType still hold the last loop iteration, which is the
            // only one when resultLength is 1.
            return new Result(dataBytes,decodeString, stringFromSymbologyType(symType));
        }
        return null; // return null if no barcodes are decoded or results are more than one
    }

    private HashSet<CD_PerformanceType> getLicensedPerformances(int performanceBits) {
        return new HashSet<CD_PerformanceType>(Utilities.getLicensedPerformanceSet(performanceBits));
    }


    private void captureDecodedImage() {
        Debug.verbose("CDL", "captureDecodedImageInBuffer()");
        checkNotClosed();
        // Saves an image only when capture level is 2 or higher and decode mode flag is 2. A null
        // cached bitmap skips quietly.
        if (scannedImageCaptureEnabled && decoderToleranceLevel >= 2 && decodeModeFlag == 2 && cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap;
            CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            // Utilities.nonce is incremented on each save, so two captures within the same second
            // still get different file names.
            String fileName = String.format(Locale.getDefault(), "%s-%d-Decoded Image", fileTime, Utilities.nonce++);
            mDecodeHandler.post(new DecodedImageTask(this,fileName, bitmap));
        }
    }
    private void captureFirstImage(){
        Debug.verbose("CDL", "captureFirstImageInBuffer()");
        checkNotClosed();
        if (scannedImageCaptureEnabled && decoderToleranceLevel >= 2 && debugBitmap!= null) {
            Bitmap bitmap = debugBitmap;
            CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            String fileName = String.format(Locale.getDefault(), "%s-%d-Debug Image", fileTime, Utilities.nonce++);
            mDecodeHandler.post(new DebugImageTask(this,fileName, bitmap));
        }
    }

    /**
     * Native field 310 receives the per-frame limit multiplied by decodeLimit, or by 1 in
     * multi-frame mode. An explicit frameHeight of 0 or more overrides timeLimit; for example, 100
     * ms with decodeLimit 3 sets 300.
     */
    private void applyDecodeTimeLimit(int timeLimit) {
        int time = multiFrameEnabled ? 1 : decodeLimit;
        if (frameHeight > -1) {
            CRD_Set(310,frameHeight * time);
        } else {
            CRD_Set(310, timeLimit * time);
        }
    }
    /**
     * Every public method that uses instance state calls this first, because closeSharedObject
     * sets instance to null while callers may still hold the old reference.
     */
    private void checkNotClosed() {
        if (instance == null) {
            Debug.error("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }


    private void setVerifierState(int i) {
        verifierState = i;
    }

    private int getVerifierState() {
        return verifierState;
    }


    private void clearBuffers() {
        if (previewBuffer != null)
            previewBuffer.clear();
        previewBuffer = null;

        if (previewCopyBuffer != null)
            previewCopyBuffer.clear();
        previewCopyBuffer = null;

        if (croppedBuffer != null)
            croppedBuffer.clear();
        croppedBuffer = null;

        if (scaledBuffer != null)
            scaledBuffer.clear();
        scaledBuffer = null;

        if (grayBuffer != null)
            grayBuffer.clear();
        grayBuffer = null;

        if (rotatedBuffer != null)
            rotatedBuffer.clear();
        rotatedBuffer = null;

        if (auxBuffer != null)
            auxBuffer.clear();
        auxBuffer = null;
    }

    // Low 8 bits of i, most significant bit first.
    private static boolean[] intToBits(int i) {
        boolean[] arrBool = new boolean[8];
        for (int mask = 0; mask < 8; mask++) {
            // For example, 5 yields false,false,false,false,false,true,false,true.
            arrBool[7 - mask] = (i & (1 << mask)) != 0;
        }
        return arrBool;
    }


    private void resetVerifierStats() {
        CRD_Set(359, 0);
        CRD_Set(360, 0);
        CRD_Set(361, 0);
        CRD_Set(362, 0);
    }

    private HashMap<String, String> getAppInfo() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("id", context.getPackageName());
        map.put("name", getAppName());
        map.put("ver", getAppVersion());
        return map;
    }

    private String getAppName() {
        String name = "";

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            name = appInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
        }

        return name;
    }

    private String getAppVersion() {
        String versionName = "";

        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = pInfo.versionName;
        } catch (Exception e) {
        }

        return versionName;
    }


    private String getApiKey() {
        String key = PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_api_key", "");

        return key;
    }
    private void storeDataCollectionSettings()
    {
       // Each length is accepted only when it is between 1 and 199. Larger or nonpositive lengths
       // leave the earlier stored value in place.
       int len = callNativeInt(91,0);
       if(len > 0 && len < 200) {
           byte[] dcData = getBytes(92, len);
           String dcDataString = Utilities.makeAsciiString(dcData);
           PrefUtil.storeSettingsToPreferences(context, "cdsdk_dc_policy", dcDataString);
           Debug.info("CDL", "Data Collection\nPolicy: " + dcDataString.toString());
       }
        len = callNativeInt(93,0);
        if(len > 0 && len < 200) {
            byte[] dcData = getBytes(94, len);
            String dcDataString = Utilities.makeAsciiString(dcData);
            PrefUtil.storeSettingsToPreferences(context, "cdsdk_dc_api_key", dcDataString);
            Debug.info("CDL", "Data Collection\nApiKey stored");
        }
        len = callNativeInt(95,0);
        if(len > 0 && len < 200) {
            byte[] dcData = getBytes(96, len);
            String dcDataString = Utilities.makeAsciiString(dcData);
            PrefUtil.storeSettingsToPreferences(context, "cdsdk_dc_end_point", dcDataString);
            Debug.info("CDL", "Data Collection\nUrl: " + dcDataString.toString());
        }
    }

    private String getEndPoint() {
        String endPoint = PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_end_point", "");

        return endPoint;
    }

    /**
     * Runs one decode on a 10 by 10 buffer to prime the native decoder. decodingEnabled is forced
     * on for that call and then restored, so the caller's state does not change.
     */
    private int warmUpDecoder() {
        boolean isDecoding = decodingEnabled;
        decodingEnabled = true;
        doDecode(configBuffer, 10, 10, 1);
        decodingEnabled = isDecoding;
        return lastStatusCode;
    }

    private HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("model", android.os.Build.MODEL);
        return map;
    }


    /**
     * Lazy singleton: later calls return the existing instance and ignore their arguments until
     * closeSharedObject clears it. There is no synchronization here.
     */
    public static CortexDecoderLibrary sharedObject(Context appContext, String cortexLicense) {
        if (instance == null) {
            instance = new CortexDecoderLibrary(appContext, cortexLicense);
        }
        return instance;
    }

    public static String stringFromSymbologyType(SymbologyType symbologyType) {
        return Utilities.stringFromSymbologyType(symbologyType);
    }

    private HashMap<String, String> getSdkInfo() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("sdk_ver", "2.8.1");
        map.put("cd_ver", decoderVersion());
        return map;
    }

    private HashMap<String, Object> getLicenseInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        String key = "EDK";
        map.put("type", key);
        // licenseKey2 must hold at least 10 characters, or substring throws.
        map.put("key_id", licenseKey2.substring(0, 10));
        map.put("cust_id", licenseKey);
        map.put("exp", getLicenseExpirationDate().getTime());
        return map;
    }

    private HashMap<String, String> getAndroidInfo() {
        HashMap<String, String> map = new HashMap<String, String>();

        String key = "Android";
        map.put("type", key);
        map.put("ver", String.valueOf(android.os.Build.VERSION.SDK_INT));
        return map;
    }

    private Rect getDecodeRegion() {
        Rect roiRect = new Rect(0, 0, 0, 0);
        // Native fields 306 to 309 give the region as left, top, width and height, and they are
        // converted here to edge coordinates.
        int height = callNativeInt(309, 0);
        int width = callNativeInt(308, 0);
        int left = callNativeInt(306, 0);
        int top = callNativeInt(307, 0);
        roiRect.left = left;
        roiRect.right = width + left;
        roiRect.top = top;
        roiRect.bottom = top + height;
        return roiRect;
    }

    private CD_VerificationType getVerificationType()
    {
        switch (this.verificationType)
        {
            case 0: return CD_VerificationType.CD_Verification_None;
            case 1: return CD_VerificationType.CD_Verification_ISO15415;
            case 2: return CD_VerificationType.CD_Verification_AIMDPM;
        }
        return CD_VerificationType.CD_Verification_None;
    }

    /**
     * Any old native handle is destroyed before a new one is created, so reinitializing does not
     * leave a stale handle. A handle other than 1 is only logged.
     */
    private void initNative() {
        getNativeLib().loadNativeDecoderLibrary();
        destroyHandle();
        int handle = create();
        if (handle != 1) {
            Debug.error("CDL", "Error creating CRD handle------------------------------");
        }


        resetVerifierStats();
    }

    /**
     * Codes 0 and 2 mark the license as usable, with 2 meaning expired. Code 1 reports Activated
     * but leaves licenseActivated false.
     */
    public LicenseStatusCode SetLicenseKeyString(String customerId, String licenseKeyVal) {
       if(licenseKeyVal.isEmpty())
           return LicenseStatusCode.LicenseStatus_LicenseInvalid;
       if(customerId.isEmpty())
           return LicenseStatusCode.LicenseStatus_LicenseInvalid;

        licenseKey = licenseKeyVal;
        licenseKey2 = customerId;

        int licenseResult = activateLicenseCode();
        if (licenseResult == 0 || licenseResult == 2) {
            licenseActivated = true;
        } else {
            licenseActivated = false;
        }
        if (licenseResult == 0 || licenseResult == 1)
            return LicenseStatusCode.LicenseStatus_LicenseActivated;
        else if(licenseResult == 2)
            return LicenseStatusCode.LicenseStatus_LicenseExpired;
        else
            return LicenseStatusCode.LicenseStatus_LicenseInvalid;

    }

    /**
     * Gemalto-type licenses activate on a background task and need storage permission on API 23
     * and later. The EDK path activates synchronously and reports through licenseCallback, which
     * must not be null.
     */
    public void activateLicense(final String licenseKey) {
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
            return;
        }
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
                Debug.error("CDL", "Requires External Storage permission to be granted to activate the license.");
                return;
            }

            postToBackground(new LicenseActivationTask(this,licenseKey));
        } else if (licenseType == LicenseType.CD_License_EDK) {
            licenseKey2 = licenseKey;

            int licenseResult = activateLicenseCode();
            if (licenseResult == 2 || licenseResult == 0)
                licenseActivated = true;
            else
                licenseActivated = false;
            LicenseStatusCode result = Utilities.convertLicenseResponseCodeToLicenseStatusCode(licenseResult);
            licenseCallback.onActivationResult(result);

            if(result == LicenseStatusCode.LicenseStatus_LicenseValid)
            {
                if(!frameDropped) {

                    // The first 10 characters are stored, so the key must be at least that long.
                    String apiKey = licenseKey2.substring(0, 10);
                    PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_lks", "");

                    PrefUtil.storeSettingsToPreferences(context,"cdsdk_dc_lks",apiKey);
                }
              // The data-collection values must be stored before the policy is loaded, since
              // loadDataCollectionPolicy reads them from preferences.
              storeDataCollectionSettings();
                loadDataCollectionPolicy(1);
            }
        }
        // A decode request made before activation set frameDropped, so decoding resumes here
        // whatever the activation result was.
        if (frameDropped) {
            startDecoding();
            frameDropped = false;
        }
    }

    public void captureCurrentImageInBuffer() {
        Debug.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();
        if (scannedImageCaptureEnabled && decoderToleranceLevel >= 2) {
            if(multiFrameBitmap != null) {
                Bitmap bitmap = multiFrameBitmap;
                CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String fileName = String.format(Locale.getDefault(), "%s-%d-Current Image", fileTime, Utilities.nonce++);
                mDecodeHandler.post(new CurrentImageTask(this, fileName, bitmap));
            }
        } else {
            Debug.error("CDL", "enableScannedImageCapture(2) must be called before captureCurrentImageInBuffer().");
        }
    }

    public void changeBeepPlayerSound(String soundName) {
        Debug.debug("CDL", "changeBeepPlayerSound(" + soundName + ")");
        checkNotClosed();
        beepPlayer.changeSound(soundName);
    }

    /**
     * Decoding is stopped before the preview and the camera release, so no frame is processed
     * against a released camera.
     */
    public void closeCamera() {
        Debug.debug("CDL", "closeCamera()");
        checkNotClosed();
        stopDecoding();
        stopCameraPreview();
        cameraWrapper.releaseCamera(cameraId);
    }

    public void closeSharedObject() {
        Debug.debug("CDL", "closeSharedObject()");
        checkNotClosed();

        if (!isNoCameraMode()) {
            closeCamera();
            cachedBitmap = null;
            debugBitmap = null;
            multiFrameBitmap = null;
            decodedCount = 0;
            decodeStartTime = 0;

            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
                mDecodeHandler = null;
            }

            // Waits up to 2 seconds for an in-flight decode to signal decodeLock before the
            // handlers and native state are torn down.
            decodeLock.block(2000);

            releaseHandlers();
        }

        // Native verifier and handle are freed only when a license was active. For Gemalto
        // licenses the activation flag is kept across close.
        if (isLicenseActivated()) {
            freeVerifier();
            destroyHandle();

            if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                licenseActivated = false;
                setVerifierState(-1);
            }
        }

        if (multiFrameEnabled) {
            multiFrameEnabled = false;
            multiFrameData.clear();
            multiFrameSymbologies.clear();
            maxBarcodesPerScan = 0;
        }

        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }

        barcodeCorners.clear();
        decodeTimes.clear();
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }

        if(callback != null) {
            callback = null;
        }

        if(licenseCallback != null) {
            licenseCallback = null;
        }
        // Clearing instance makes later calls on this object throw through checkNotClosed, and
        // makes the next sharedObject call build a fresh instance.
        instance = null;
        frameDropped = false;
        dpmPreset = false;
        ensureRoi = false;
        roiWidth = 0;
        roiTop = 0;
        roiLeft = 0;
        roiHeight = 0;
        windowManager = null;
        displayMetrics = null;
        regionOfInterest = null;
        lastBarcode = "";
        lastBarcodeTime = 0;
        lastBarcode = null;


        clearBuffers();

        releaseSurface();

        resetDecoderState();
    }

    public Size currentSizeOfDecoderVideo() {
        Debug.debug("CDL", "currentSizeOfDecoderVideo()");
        checkNotClosed();
        return Utilities.resolutionToSize(decoderResolution);
    }

    /**
     * Negative limits are clamped to 0; the value is applied through applyDecodeTimeLimit.
     */
    public void decoderTimeLimitInMilliseconds(int timeLimit) {
        if (timeLimit < 0) {
            timeLimit = 0;
        }
        frameHeight = timeLimit;
    }

    public String decoderVersion() {
        String versionString = "cd(Unknown)";
        // Field 398 gives the length of the version string and field 399 its bytes. A length of
        // zero or less keeps "cd(Unknown)".
        int length = callNativeInt(398, 0);
        if (length > 0) {
            versionString = Utilities.makeAsciiString(getBytes(399, length));
        }
        return versionString;
    }

    public String decoderVersionLevel() {
        return "E";
    }
}
