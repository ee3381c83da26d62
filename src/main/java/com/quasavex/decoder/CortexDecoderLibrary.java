package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasavex.NativeLib;
import com.quasavex.internal.Debug;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import com.quasavex.util.VerificationResults;
import com.google.gson.Gson;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CortexDecoderLibrary {

    //---------------------------------------------------------------------------------------------

    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM,
    }

    //---------------------------------------------------------------------------------------------

    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }

    //---------------------------------------------------------------------------------------------

    private static String licenseKey;
    private static String licenseKey2;
    private static NativeLib nativeLib;
    static final LicenseType licenseType = LicenseType.CD_License_EDK;
    private static boolean licenseActivated = false;

    //---------------------------------------------------------------------------------------------

    /**
     * A handler thread to post and run decoding on.
     */
    private HandlerThread handlerThread;
    private Handler mDecodeHandler;

    //---------------------------------------------------------------------------------------------

    private Rect cropRect;
    Handler cameraHandler;
    private Handler mainHandler;
    private long lastDecodeTime;
    Context context;
    private CortexDecoderLibraryCallback callback;

    //---------------------------------------------------------------------------------------------

    private Rect regionOfInterest;
    private boolean autoFocus;
    private boolean autoFocusFlag;
    private int decoderToleranceLevel;
    private int decodeLimit;
    private int imageHeightSetting;
    private boolean frameDropped;

    //---------------------------------------------------------------------------------------------

    private boolean beepEnabled;

    //---------------------------------------------------------------------------------------------

    private String charsetName;
    private String activationCode;

    //---------------------------------------------------------------------------------------------

    private String lastBarcode;
    private long lastBarcodeTime;
    private long duplicateDelay;
    private boolean multiFrameEnabled;
    private int maxBarcodesPerScan;
    private List<SymbologyType> multiFrameSymbologies;
    private LinkedHashSet<String> multiFrameData;
    private List<int[]> barcodeCorners;
    private int verificationType;
    private HashSet<String> decodedCache;
    private boolean cacheEnabled;
    private boolean cameraOpen2;
    //Bitmap used to debug
    Bitmap debugBitmap;
    Bitmap cachedBitmap;
    private List<Integer> decodeTimes;
    SharedPreferences preferences;
    private int previewHeight;
    private int previewWidth;
    private boolean isActive;

    //---------------------------------------------------------------------------------------------

    private String dpmTypeName(CD_DPMType type) {
        switch (type) {
            case CD_DPM_Disabled:
                return "CD_DPM_Disabled";
            case CD_DPM_DarkOnLight:
                return "CD_DPM_DarkOnLight";
            case CD_DPM_LightOnDark:
                return "CD_DPM_LightOnDark";
            case CD_DPM_LaserChemEtch:
                return "CD_DPM_LaserChemEtch";
            case CD_DPM_DotpeenAndEtch:
                return "CD_DPM_DotpeenAndEtch";
            // Unreachable for current enum values; a null argument throws NullPointerException at
            // the switch instead of reaching default.
            default:
                return "CD_DPM_Disabled";
        }
    }

    //---------------------------------------------------------------------------------------------

    private String verificationTypeName(CD_VerificationType type) {
        switch (type) {
            case CD_Verification_None:
                return "CD_Verification_None";
            case CD_Verification_ISO15415:
                return "CD_Verification_ISO15415";
            case CD_Verification_AIMDPM:
                return "CD_Verification_AIMDPM";
            default:
                return "CD_Verification_None";
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Uses Gson to convert a Map into a JSON string
     */
    private String mapToJson(HashMap<String, Object> dcMap) {

        // The payload is wrapped as {"data":[map]}, a one-element array under "data".
        List<HashMap<String, Object>> list = new ArrayList<>();
        list.add(dcMap);

        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("data", list);

        Gson gson = new Gson();
        String json = gson.toJson(jsonMap);

        // log message
        Log.e("CDL", "json string:\n" + json);
        return json;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Gets a list of all licensed symbologies.
     */
    private HashSet<SymbologyType> getLicensedSymbologies2(int bitMap, int bitMap2, boolean law) {
        HashSet<SymbologyType> mask = new HashSet<>();
        mask.addAll(Utilities.getLicensedSym(context, bitMap, law));
        mask.addAll(Utilities.getLicensedExtendedSym(context, bitMap2, law));
        return mask;
    }

    /**
     * Handle data collection interval based upon the sending bit flags and interval set by admin.
     *
     * @param libType  library type the timing applies to
     * @param timeType time/dataType to be used
     * @param time     interval
     */
    private void sendDataCollectionIfDue(int libType, int timeType, int time,
                                         boolean license, boolean lib, boolean app,
                                         boolean os, boolean hw) {

        int timeToAdd = 0;

        // Cases 0-3 apply only when libType is 0, cases 4-7 only when libType is 1, and cases 8-11
        // for any libType. Any other timeType sends nothing.
        switch (timeType) {

            case 0:
                if (libType != 0)
                    break;

                timeToAdd = time;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 1:
                if (libType != 0)
                    break;

                // The "times 100" modes scale the raw value, e.g. time 5 means sending after 500
                // sampled calls rather than 5.
                timeToAdd = time * 100;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 2:
                if (libType != 0)
                    break;

                timeToAdd = time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;

            case 3:
                if (libType != 0)
                    break;

                // The "times 60" modes turn the value into minutes, e.g. time 2 becomes 120
                // minutes, matching the minute unit used by sendDataCollectionAtInterval.
                timeToAdd = 60 * time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;

            case 4:
                if (libType != 1)
                    break;

                timeToAdd = time;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 5:
                if (libType != 1)
                    break;

                timeToAdd = time * 100;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 6:
                if (libType != 1)
                    break;

                timeToAdd = time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;

            case 7:
                if (libType != 1)
                    break;

                timeToAdd = 60 * time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;

            case 8:
                timeToAdd = time;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 9:
                timeToAdd = time * 100;
                sendDataCollectionSampled(timeToAdd, license, lib, app, os, hw);
                break;

            case 10:
                timeToAdd = time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;

            case 11:
                timeToAdd = 60 * time;
                sendDataCollectionAtInterval(timeToAdd, license, lib, app, os, hw);
                break;
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Sends data collection information once the given number of minutes has passed
     */
    private void sendDataCollectionAtInterval(int timeToAdd,
                                              boolean license, boolean lib, boolean app,
                                              boolean os, boolean hw) {
        long oldTime = PrefUtil.getStoredSettingsFromPreferencesLong(context,
                "cdsdk_dc_sampling_freq", 0L);
        // Stored and current times are both in whole seconds since the epoch, so the difference is
        // seconds and is divided by 60 to get minutes.
        long currentTime = System.currentTimeMillis() / (long) 1000;

        // The cast to int can wrap if the stored time is far in the past or the clock moved back;
        // a negative result never reaches timeToAdd, so no send happens.
        int timeSinceLastDataSend = (int) (currentTime - oldTime);
        timeSinceLastDataSend /= 60;

        // if the app just run, or the last send was long enough ago, send the DC again
        if (oldTime == 0 || timeSinceLastDataSend >= timeToAdd) {
            sendDataCollection(license, lib, app, os, hw);
            // The timestamp is taken again after sending rather than reusing currentTime, so the
            // stored time is slightly later than the time the check used.
            PrefUtil.storeSettingsToPreferences(context,
                    "cdsdk_dc_sampling_freq",
                    System.currentTimeMillis() / 1000L);
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Offsets the region of interest by x and y and maps it from view coordinates
     * to the camera preview used by the decoding library.
     *
     * @param view view that was touched
     * @param x    horizontal offset
     * @param y    vertical offset
     */
    private void updateRegionOfInterest(View view, int x, int y) {

        // Region updates only happen while autoFocus is on, and need a region to have been set
        // already.
        if (!autoFocus) {
            return;
        }
        if (regionOfInterest == null) {
            return;
        }

        int w = regionOfInterest.width();
        int h = regionOfInterest.height();

        int left = regionOfInterest.left + x;
        int top = regionOfInterest.top + y;

        // Checked before scaling, so a negative size or a shift moving the rectangle off the
        // top-left leaves the region unchanged.
        if ((w < 0) || (h < 0) || (left < 0) || (top < 0)) {
            return;
        }

        // get size of surface used
        int surfaceView_w = view.getWidth();
        int surfaceView_h = view.getHeight();

        // get the size of camera preview
        Size previewSize = getPreviewSizeRoi(previewWidth, previewHeight);

        // Only portrait is remapped; in landscape the offset rectangle goes to the decoder in view
        // coordinates unchanged.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // One scale factor keeps the aspect ratio. Preview height is set against view width
            // because the preview is landscape while the view is portrait. For example, preview
            // 1280x720 on a 1080x1920 view gives min(720/1080, 1280/1920) = 0.667.
            float ratio = Math.min((float) previewSize.height / surfaceView_w, (float) previewSize.width / surfaceView_h);

            int scaledLeft = Math.round(left * ratio);
            int scaledTop = Math.round(top * ratio);
            int scaledWidth = Math.round(w * ratio);
            int scaledHeight = Math.round(ratio * h);

            // rotate the portrait rectangle into the landscape preview
            left = scaledTop;
            // Rotating 90 degrees flips the new top against preview height and clamps it at 0, so
            // a rectangle wider than the space left is pinned to the edge instead of going
            // negative.
            top = Math.max(previewSize.height - scaledWidth - scaledLeft, 0);
            w = scaledHeight;
            h = scaledWidth;
        }

        regionOfInterestLeft(left);
        regionOfInterestTop(top);
        regionOfInterestWidth(w);
        regionOfInterestHeight(h);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Post to the background thread
     */
    private void postToBackground(Runnable runnable) {
        // Without a camera handler the task is dropped and only logged, never run later.
        if (cameraHandler != null) {
            cameraHandler.post(runnable);
        } else {
            Debug.error("CDL", "mBackgroundHandler is null!");
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Post to the background thread with a delay
     */
    private void postToBackgroundDelayed(Runnable runnable, int delay) {
        if (cameraHandler != null) {
            cameraHandler.postDelayed(runnable, delay);
        } else {
            Debug.error("CDL", "mBackgroundHandler is null!");
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Sends JSON-formatted data collection information to the configured endpoint
     *
     * @param jsonObject JSON object to be sent
     */
    private void postDataCollection(JSONObject jsonObject) {

        String endPoint = getEndPoint();
        String apiKey = getApiKey();

        // Nothing is sent unless both endpoint and API key are non-empty. A new Volley queue is
        // created for each send.
        if (!TextUtils.isEmpty(endPoint) && !TextUtils.isEmpty(apiKey)) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            DataCollectionRequest jsObjRequest = new DataCollectionRequest(
                    this,
                    Request.Method.POST,
                    endPoint,
                    jsonObject,
                    new DataCollectionSuccessListener(this),
                    new DataCollectionErrorListener(this),
                    apiKey);
            requestQueue.add(jsObjRequest);
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Gathers data collection information sends it to the posting function
     */
    private void sendDataCollection(boolean license, boolean lib, boolean app, boolean os, boolean hw) {
        // fill the map with the parts selected by the boolean flags
        HashMap<String, Object> dcMap = buildDataCollectionMap(license, lib, app, os, hw);

        // convert DC data map into a string in JSON format
        String data = mapToJson(dcMap);
        try {
            Debug.info("CDL", "Data Collection\nsend data: " + data);

            // The Gson output is parsed back into a JSONObject for Volley. A parse failure is only
            // printed and nothing is sent.
            JSONObject jsonObject = new JSONObject(data);
            postDataCollection(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Accepts decoded configuration settings split by byte, reads the flags of each byte and
     * sends the data collection when its timer is due.
     */
    private void applyConfiguration(String[] settings, int libType) {

        boolean bc_license;
        boolean bc_lib_info;
        boolean bc_app_info;
        boolean bc_os_info;
        boolean bc_hw_info;
        boolean override_frequently;
        boolean disable_checks;

        // byte 1: boolean flags for data collection
        boolean[] boolFlags = intToBits(parseHexString(settings[1]));
        int i = 0;

        // Bit order is fixed by the i++ sequence, so reordering these lines changes which flag
        // each bit means. intToBits must return at least eight entries or this throws.
        bc_license = boolFlags[i++];
        bc_lib_info = boolFlags[i++];
        bc_app_info = boolFlags[i++];
        bc_os_info = boolFlags[i++];
        bc_hw_info = boolFlags[i++];
        override_frequently = boolFlags[i++];
        disable_checks = boolFlags[i++];
        boolean flag4 = boolFlags[i++];

        // byte 2: boolean flags
        boolFlags = intToBits(parseHexString(settings[2]));
        i = 0;

        boolean isCode39FormattingEnabled = boolFlags[i++];
        boolean isFrenchCode39Enabled = boolFlags[i++];
        boolean isCheckDigitEnabled = boolFlags[i++];
        boolean is2ndCheckDigitEnabled = boolFlags[i++];
        boolean isSwapFlag = boolFlags[i++];
        boolean multicode_all_or_nothing = boolFlags[i++];
        boolean codeword_data_ok = boolFlags[i++];
        boolean afterScanFreeze = boolFlags[i++];

        // byte 3: boolean flags
        boolFlags = intToBits(parseHexString(settings[3]));
        i = 0;

        boolean enable_tracking = boolFlags[i++];
        boolean update_data_only = boolFlags[i++];
        boolean enable_exp_bar = boolFlags[i++];

        // byte 4: feature flags
        boolFlags = intToBits(parseHexString(settings[4]));

        // byte 5: Data Collection
        int dcIntervalType = parseHexString(settings[5].substring(0, 1));

        // byte 6
        int quality_thresh = parseHexString(settings[6]);

        // byte 5 (second digit) and byte 7: data collection timing
        int dcTimeType = parseHexString(settings[5].substring(1, 2));
        int dc_interval = parseHexString(settings[7]);

        // send the data collection if the timer has expired
        sendDataCollectionIfDue(libType,
                dcTimeType,
                dc_interval,
                bc_license, bc_lib_info, bc_app_info, bc_os_info, bc_hw_info);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Determines whether a device has a config file.
     *
     * @param context context passed in
     * @return true if the device has a config file, false if not
     */
    private boolean hasSettingsFile(Context context) {
        // The path is built by hand from the package name rather than from the context's data
        // directory.
        File settingsFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs/CDSDK_Settings.xml");
        return settingsFile.exists();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Check if the barcode should be ignored by checking the cache.
     *
     * @param barcode barcode string
     * @return true if the barcode should be ignored, false if processed
     */
    private boolean isDuplicateBarcode(String barcode, SymbologyType symbologyType) {

        // if caching is disabled, don't perform this logic
        if (!cacheEnabled) {
            // Turning caching off empties the cache, so barcodes seen earlier are reported again
            // once it is turned back on.
            decodedCache.clear();
            return false;
        }
        Debug.info("Size: ", decodedCache.size() + "");
        // The symbology name is appended so the same text in two symbologies counts as two
        // entries. The cache only grows while enabled and is cleared only when caching is turned
        // off.
        String concatBarcode = barcode + stringFromSymbologyType(symbologyType);
        // check if the barcode was already processed, if so, disregard
        if (decodedCache.contains(concatBarcode)) {
            return true;
        } else {
            // had not been seen yet, add to the cache
            decodedCache.add(concatBarcode);
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------

    private boolean processDecodedResults(ByteBuffer bb, int w, int h, int decN) {
        SymbologyType symbologyType = Utilities.typeFromLibDefExtended(0);
        List<String> barcodeText = new ArrayList<>();
        List<SymbologyType> symTypeList = new ArrayList<>();
        // With cameraOpen2 set, decoding stops before results are read, so one frame's results are
        // handled at a time.
        if (cameraOpen2)
            stopDecoding();
        if (barcodeCorners.size() > 0)
            barcodeCorners.clear();
        if (decodeTimes.size() > 0)
            decodeTimes.clear();
        String barcode = "";
        Codewords cd;
        cd = null;
        int library = 0;

        for (int i = 0; i < decN; i++) {
            int[] corner = new int[8];

            // used to question all available barcode data
            int barcodeResultLength = getMulti(403, i);

            Debug.verbose("CDL", "Barcode result length " + barcodeResultLength);
            byte[] snResult = getMultiBytes(404, barcodeResultLength, i);

            // process the characters based on the detected symbology to retain proper encoding.
            barcode = Utilities.makeStringUsingCharset(snResult, charsetName);
            // Duplicate suppression by time works only when decodeLimit is 1. A repeat within
            // duplicateDelay milliseconds is skipped, and a repeat outside it just refreshes
            // lastBarcodeTime.
            if (duplicateDelay > 0 && decodeLimit == 1) {
                if (TextUtils.equals(lastBarcode, barcode) && System.currentTimeMillis() - lastBarcodeTime <= duplicateDelay) {
                    continue;// check duplicate
                } else {
                    if (TextUtils.equals(lastBarcode, barcode))
                        Debug.verbose("CDL", "update barcode time:" + barcode);
                    else
                        lastBarcode = barcode;
                }
                lastBarcodeTime = System.currentTimeMillis();
            }

            barcodeText.add(barcode);
            //get decode time of each barcode
            int decodeTimeOfEachCode = getMulti(411, i);
            Debug.verbose("CDL", "barcode decodeTimeArray[" + i + "]: " + decodeTimeOfEachCode);
            decodeTimes.add(decodeTimeOfEachCode);
            // used to get corner points from barcode result
            byte[] outResult = getMultiBytes(400, 32, i);
            int j = 0;
            for (int k = 0; k < 8; k++) {
                byte byte0, byte1, byte2, byte3;

                byte0 = outResult[j + 3];
                byte1 = outResult[j + 2];
                byte2 = outResult[j + 1];
                byte3 = outResult[j];
                j = j + 4;

                corner[k] = Utilities.bytesToInt(byte0, byte1, byte2, byte3);
            }
            //get symbology type
            int symType = getMulti(402, i);
            // Symbology 0 from the main table means the result came from the extended table. Once
            // library is 1 it stays 1 for the rest of the loop, except in no-camera mode, where it
            // is reset per barcode.
            if (symType == 0) {
                symType = getMulti(412, i);
                library = 1;
            }

            if (library == 0)
                symbologyType = Utilities.typeFromLibDef(symType);
            else {
                symbologyType = Utilities.typeFromLibDefExtended(symType);
                if (isNoCameraMode()) {
                    library = 0;// reset the library flag in no-camera mode
                }
            }
            if (autoFocusFlag) {
                byte[] nCodeWords;
                byte[] cnLongCodeWords;
                byte[] sCdEccBeforeCodewords = null;
                byte[] sCdEccAfterCodewords = null;
                int numCodewords = getMulti(421, i);
                Debug.verbose("CDL", "numCodewords " + numCodewords);
                int numCwBlocksShort = getMulti(424, i);
                Debug.verbose("CDL", "numCwBlocks Short " + numCwBlocksShort);
                int numCwBlocksLong = getMulti(425, i);
                Debug.verbose("CDL", "numCwBlocks Long " + numCwBlocksLong);
                int numCwBlocksData = getMulti(426, i);
                Debug.verbose("CDL", "numCwBlocks data " + numCwBlocksData);
                int numCwBlocksEc = getMulti(427, i);
                Debug.verbose("CDL", "numCwBlocks ec " + numCwBlocksEc);
                // Codeword bytes are only fetched when the count is positive. Otherwise Codewords
                // gets null arrays, and a null cd is possible when autoFocusFlag is off.
                if (numCodewords > 0) {
                    nCodeWords = getMultiBytes(422, numCodewords, i);
                    Debug.verbose("CDL", "eccBefore " + Utilities.makeStringUsingCharset(nCodeWords, charsetName));
                    sCdEccBeforeCodewords = nCodeWords;
                    cnLongCodeWords = getMultiBytes(423, numCodewords, i);
                    Debug.verbose("CDL", "eccAfter " + Utilities.makeStringUsingCharset(cnLongCodeWords, charsetName));
                    sCdEccAfterCodewords = cnLongCodeWords;
                }

                cd = new Codewords(numCodewords, numCwBlocksShort, numCwBlocksLong, numCwBlocksData,
                        numCwBlocksEc, sCdEccBeforeCodewords, sCdEccAfterCodewords);
            }
            Debug.debug("CDL", "p_result verificationType: " + verificationType);
            // Grades are read with callNativeInt index 0, not per barcode i, so every barcode in a
            // multi-result frame gets the same values. The results object built here is not passed
            // on.
            if (verificationType > 0) {
                int[] sCdResultValues = new int[14];
                int scdValues;
                //
                scdValues = callNativeInt(470, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_FINAL 0~4: " + scdValues);
                sCdResultValues[0] = scdValues;
                //
                scdValues = callNativeInt(471, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_REFERENCE_DECODE 0 or 4: " + scdValues);
                sCdResultValues[1] = scdValues;
                //
                scdValues = callNativeInt(472, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_CONTRAST 0~4: " + scdValues);
                sCdResultValues[2] = scdValues;
                //
                scdValues = callNativeInt(473, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_CONTRAST 0~100: " + scdValues);
                sCdResultValues[3] = scdValues;
                //
                scdValues = callNativeInt(474, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_MODULATION 0~4: " + scdValues);
                sCdResultValues[4] = scdValues;
                //
                scdValues = callNativeInt(475, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_REFLECTANCE_MARGIN 0~4: " + scdValues);
                sCdResultValues[5] = scdValues;
                //
                scdValues = callNativeInt(476, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_FIXED_PATTERN_DAMAGE 0~4: " + scdValues);
                sCdResultValues[6] = scdValues;
                //
                scdValues = callNativeInt(477, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_AXIAL_NONUNIFORMITY 0~4: " + scdValues);
                sCdResultValues[7] = scdValues;
                //
                scdValues = callNativeInt(478, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_AXIAL_NONUNIFORMITY >=0: " + scdValues);
                sCdResultValues[8] = scdValues;
                //
                scdValues = callNativeInt(479, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_GRID_NONUNIFORMITY 0~4: " + scdValues);
                sCdResultValues[9] = scdValues;
                //
                scdValues = callNativeInt(480, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_GRID_NONUNIFORMITY >=0: " + scdValues);
                sCdResultValues[10] = scdValues;
                //
                scdValues = callNativeInt(481, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_UNUSED_ERROR_CORRECT 0~4: " + scdValues);
                sCdResultValues[11] = scdValues;
                //
                scdValues = callNativeInt(482, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_UNUSED_ERROR_CORRECT 0~100: " + scdValues);
                sCdResultValues[12] = scdValues;
                //
                scdValues = callNativeInt(483, 0);
                Debug.debug("CDL", "P_RESULT_APERTURE_SIZE_USED 50 or 80: " + scdValues);
                sCdResultValues[13] = scdValues;

                VerificationResults results = new VerificationResults(sCdResultValues[0],
                        sCdResultValues[1], sCdResultValues[2], sCdResultValues[3], sCdResultValues[4],
                        sCdResultValues[5], sCdResultValues[6], sCdResultValues[7], sCdResultValues[8],
                        sCdResultValues[9], sCdResultValues[10], sCdResultValues[11], sCdResultValues[12],
                        sCdResultValues[13]);
            }
            if (!isNoCameraMode() && cameraOpen2) {
                if (decoderToleranceLevel >= 2) {
                    debugBitmap = renderBitmapWithRoi(bb, w, h, lastDecodeTime, barcode, stringFromSymbologyType(symbologyType));
                }
            }
            Debug.debug("CDL", "Calling receivedDecodedData(" + barcode + ", " + symbologyType + ")");
            symTypeList.add(symbologyType);

            // Result type 101 marks a configuration or license code. Those are consumed here and
            // never reach the callback or barcodeCorners. A license code also stops decoding and
            // sets frameDropped.
            if (getMulti(420, i) == 101) {// configuration or license code
                if (barcode.contains(" ")) {
                    Utilities.configurationCodeParser(context, barcode);
                } else if (barcode.contains("CDSDKLIC\"")) {
                    stopDecoding();
                    frameDropped = true;
                    activateLicense(Utilities.configurationLicParser(context, barcode));
                }
            } else if (multiFrameEnabled) {
                // Multi-frame mode gathers unique strings across frames up to maxBarcodesPerScan.
                // A repeated string is ignored because LinkedHashSet.add returns false, which
                // keeps the two lists in step.
                if (!isNoCameraMode()
                        && multiFrameSymbologies.size() < maxBarcodesPerScan
                        && multiFrameData.size() < maxBarcodesPerScan) {
                    if (multiFrameData.add(barcode)) {
                        multiFrameSymbologies.add(symbologyType);
                        if (callback != null) {
                            callback.multiFrameDecodeCount(multiFrameSymbologies.size());
                        }
                    }
                }
                // Multi-frame results skip barcodeCorners; corners are only kept for single-frame
                // delivery.
                continue;
            }
            barcodeCorners.add(corner);
        }
        // Index 411 with 0 here gives the total decode time, added after the per-barcode times, so
        // decodeTimes holds decN+1 entries in single-frame mode.
        int scanLineCount = callNativeInt(411, 0);
        Debug.verbose("CDL", "barcode decodeTime totalTime: " + scanLineCount);
        decodeTimes.add(scanLineCount);
        if (multiFrameEnabled) {
            // Delivery needs exactly maxBarcodesPerScan items. The lists are cleared only when a
            // callback exists, so with no callback they stay full and collection stalls.
            if (!isNoCameraMode()
                    && multiFrameSymbologies.size() == maxBarcodesPerScan
                    && multiFrameData.size() == maxBarcodesPerScan) {
                playBeep();
                captureCurrentImage();

                if (callback != null) {
                    callback.receivedMultipleDecodedData(
                            multiFrameData.toArray(new String[0]), multiFrameSymbologies.toArray(new SymbologyType[0]));
                    multiFrameData.clear();
                    multiFrameSymbologies.clear();
                }
            }
        } else {
            // Only the last barcode in the loop and its symbology are checked against the cache,
            // so in a multi-result frame earlier codes are not deduplicated.
            if (!isNoCameraMode() && isDuplicateBarcode(barcode, symbologyType)) {
                return true;
            }
            // Empty when decN is 0 or every result was skipped as a timed duplicate. It returns
            // true even then.
            if (barcodeText.isEmpty()) {//if there is no barcode read "Nothing to do"
                return true;
            }
            playBeep();
            captureCurrentImage();

            if (callback != null) {
                // The indices are safe because decN 1 with a non-empty barcodeText means exactly
                // one text and one corner entry. If the single result was a configuration code,
                // barcodeText has it but barcodeCorners does not, and get(0) throws.
                if (decN == 1) {
                    callback.receivedDecodedData(barcodeText.get(0), symTypeList.get(0));
                    callback.receiveBarcodeCorners(barcodeCorners.get(0));
                } else {
                    callback.receivedMultipleDecodedData(
                            barcodeText.toArray(new String[barcodeText.size()]), symTypeList.toArray(new SymbologyType[symTypeList.size()]));
                    callback.receiveMultipleBarcodeCorners(barcodeCorners);
                }
                if (autoFocusFlag) {
                    callback.receivedDecodedCodewordsData(cd);
                }
                if (!isNoCameraMode()) {
                    captureDecodedImage();
                }
            }
        }
        // True when the native side reported any result, even if all were filtered out.
        return decN > 0;
    }

    private static byte[] getMultiBytes(int id, int len, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(id, len, index);
    }

    private static int decodeMulti(int multiSymbology) {
        getNativeLib();
        return NativeLib.CRD_DecodeMulti(1, multiSymbology);
    }

    /**
     * Builds a Map<K, V> that can be serialized into a JSON string
     *
     * @param license boolean flag for sending license information
     * @param lib     boolean flag for sending CortexDecoderLibrary lib information
     * @param app     boolean flag for sending app information
     * @param os      boolean flag for sending OS information
     * @param hw      boolean flag for sending hardware information
     * @return Map<K, V> for the information to be sent
     */
    private HashMap<String, Object> buildDataCollectionMap(boolean license, boolean lib,
                                                           boolean app, boolean os, boolean hw) {
        HashMap<String, Object> dcMap = new HashMap<>();
        // Payload version marker. Each section below is added only when its flag is set.
        dcMap.put("ver", "1");

        // get the device guid which is a unique ID
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        dcMap.put("node_id", deviceId);

        // time since epoch in milliseconds
        long time = System.currentTimeMillis();
        dcMap.put("time", time);

        if (license) {
            dcMap.put("license", getLicenseInfo());
        }

        if (lib) {
            dcMap.put("lib_info", getSdkInfo());
        }

        if (app) {
            dcMap.put("app_info", getAppInfo());
        }

        if (os) {
            dcMap.put("os_info", getAndroidInfo());
        }

        if (hw) {
            dcMap.put("hw_info", getDeviceInfo());
        }

        return dcMap;
    }

    //---------------------------------------------------------------------------------------------

    private void setDefaultRegionOfInterest2(int x, int y, int width, int height) {
        Debug.debug("CDL", String.format(Locale.getDefault(), "setDefaultRegionOfInterest(%d, %d, %d, %d)", x, y, width, height));

        // Reuses one Rect. Right and bottom are exclusive edges computed from the size, and no
        // bounds are checked.
        if (cropRect == null) {
            cropRect = new Rect(0, 0, 0, 0);
        }

        cropRect.left = x;
        cropRect.right = x + width;
        cropRect.top = y;
        cropRect.bottom = y + height;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Handle data collection of a sampled interval based upon the sending bit flags and interval set by admin.
     *
     * @param timeToAdd sampling interval to be used
     */
    private void sendDataCollectionSampled(int timeToAdd,
                                           boolean license, boolean lib, boolean app,
                                           boolean os, boolean hw) {
        // The stored counter counts calls since the last send. It sends when the counter equals
        // timeToAdd exactly, so timeToAdd 3 sends on the fourth call (counter 0,1,2,3). If the
        // counter is already past timeToAdd it only keeps growing and never sends.
        int sampleInterval = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                "cdsdk_dc_sampling_interval",
                0);

        // once the counter reaches the interval, send the collected data
        if (sampleInterval == timeToAdd) {
            sendDataCollection(license, lib, app, os, hw);
            // clear the data for the next sample
            PrefUtil.storeSettingsToPreferences(context, "cdsdk_dc_sampling_interval", 0);
        } else { // increment the number of frames collected since the last sent
            PrefUtil.storeSettingsToPreferences(context,
                    "cdsdk_dc_sampling_interval",
                    sampleInterval + 1);
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Post to the UI (main) thread
     */
    private void postToMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            Debug.error("CDL", "mMainHandler is null!");
        }
    }

    //---------------------------------------------------------------------------------------------

    private void setActivationCode(String code) {
        activationCode = code;
    }

    private static byte[] getBytes(int which, int availpar) {

        return getNativeLib().CRD_Get2(1, which, availpar);
    }

    private static int initMulti(int decodeLimit) {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, decodeLimit);
    }

    private static int getMulti(int getPar, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti(getPar, index);
    }

    private static int create() {
        return getNativeLib().CRD_Create();
    }

    private CD_VerificationType parseVerificationType(String type) {
        // A null string throws NullPointerException at the switch. Any unknown name maps to None.
        switch (type) {
            case "CD_Verification_AIMDPM":
                return CD_VerificationType.CD_Verification_AIMDPM;
            case "CD_Verification_ISO15415":
                return CD_VerificationType.CD_Verification_ISO15415;
            case "CD_Verification_None":
            default:
                return CD_VerificationType.CD_Verification_None;
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Splits a string into pieces of two characters; the last piece may be shorter.
     *
     * @param input string input
     * @return String[] array of split strings
     */
    private String[] splitIntoPairs(String input) {
        List<String> pairList = new ArrayList<>();

        // Odd-length input leaves a one-character last piece, e.g. "ABC" gives ["AB","C"]. Empty
        // input gives an empty array.
        for (int i = 0; i < input.length(); i += 2) {
            pairList.add(input.substring(i, Math.min(input.length(), i + 2)));
        }
        return pairList.toArray(new String[0]);
    }

    //---------------------------------------------------------------------------------------------

}
