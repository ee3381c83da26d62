package com.quasavex.decoder;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.Codewords;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import com.quasavex.util.VerificationResults;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Work is spread over four loopers. mainHandler runs layout requests on the UI thread.
 * cameraHandler runs camera opens, releases, preview stops, license tasks and camera callbacks on
 * CDL.Camera. decodeHandler runs FrameReadyTask, and so doDecode, on CDL.Decode.
 * imageCaptureHandler writes saved images on CDL.ImageCapture. Moving a call from one of these
 * paths to another therefore changes the thread it runs on and what it may block.
 */
public class CortexDecoderLibrary {

    //---------------------------------------------------------------------------------------------

    public enum CD_VerificationType {
        /**
         * setVerificationType maps these, in this order, to the int verificationType 0, 1 and 2,
         * and getVerificationType maps them back. verificationTypeName stores the name in
         * preferences under CDSDK_PERF_VERIFICATION, and parseVerificationType reads it back, so
         * renaming a constant changes what is persisted.
         */
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM,
    }

    //---------------------------------------------------------------------------------------------

    public enum CD_DPMType {
        /**
         * Stored by name under CDSDK_PERF_DPM through dpmTypeName and read back through
         * dpmTypeFromString. setDPMProperty first clears native properties 359 to 362 and then
         * sets one of them to 1 for each type other than Disabled, in declaration order, so at
         * most one DPM variant is active at a time.
         */
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }

    /**
     * The int stored under cdsdk_format_output_option_validation and sent as native property 811
     * is not the ordinal: Disabled is 0, DLParsing 1, JSONDLParsing 2, StrMatchReplace 4,
     * GS1Parsing 5, UDIParsing 6 and ISOParsing 7. dataParsingTypeFromInt reverses this mapping
     * and sends every other int, 3 included, to Disabled.
     */
    public enum CD_DataParsingType{
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    /**
     * licenseType below is fixed to CD_License_EDK. The type it holds selects between the LICENSED
     * preference and the static licenseActivated flag in isLicenseActivated, between a background
     * task and an inline call in activateLicense, and whether no-camera decoding is gated on
     * activation in doDecode and doDecodeForResult.
     */
    enum LicenseType {CD_License_Gemalto, CD_License_EDK, CD_License_Expiration, CD_License_Gemalto_UnEnv}

    /**
     * Returned by getLicensedPerformanceFeatures, which gives a new empty set whenever
     * licensedPerformanceTypes is null, so callers always get a set back.
     */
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

    /**
     * An enum returned by the getDecoderSecurityLevel method.
     */
    public enum CD_DecoderSecurityLevel {
        /**
         * The numeric suffix is the int kept in decoderSecurityLevel and sent as native property
         * 311 on every decode. Levels 11, 12 and 21 do not follow 0 to 3, so
         * setDecoderSecurityLevel and getDecoderSecurityLevel convert through explicit switches
         * rather than ordinals, and an unknown stored int reads back as level 0.
         */
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    /**
     * setCustomMode writes native property 372 as 0 or 1, the same property
     * enableMultiResolutionDecoding writes, so whichever of the two calls comes last decides its
     * value.
     */
    public enum CD_CustomMode {
        Disabled,
        ShortRange
    }

    /**
     * setPreprocessType sends these to native property 43 as 0, 2 and 5 respectively.
     */
    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }

    //---------------------------------------------------------------------------------------------

    private static String licenseKey;
    /**
     * licenseKey and licenseKey2 are both handed to CRD_ActivateLicense. SetLicenseKeyString puts
     * the license key in licenseKey and the customer id in licenseKey2; the EDK path of
     * activateLicense puts its argument in licenseKey2; setEDKCustomerID and the constructor fill
     * licenseKey. Being static, both survive closeSharedObject and carry over into the next shared
     * object. getLicenseInfo reads the first ten characters of licenseKey2.
     */
    private static String licenseKey2;
    /**
     * Created on first use by getNativeLib and kept for the life of the process. Most native calls
     * pass the fixed handle 1, which initNative expects CRD_Create to return.
     */
    private static NativeLib nativeLib;
    static final LicenseType licenseType = LicenseType.CD_License_EDK;
    /**
     * Set from activateLicenseCode, true for native results 0 and 2. closeSharedObject resets it
     * when a license was active, so a new shared object has to be activated again before
     * isLicenseActivated reports true.
     */
    private static boolean licenseActivated = false;

    //---------------------------------------------------------------------------------------------

    /**
     * A handler thread to post and run decoding on.
     */
    private HandlerThread handlerThread;
    /**
     * Posts JPEG and PNG writes to the CDL.ImageCapture thread so saving does not hold up
     * decoding. closeSharedObject quits that thread and sets this to null; saveImage therefore
     * reads it once and checks it for null before posting.
     */
    private Handler imageCaptureHandler;

    //---------------------------------------------------------------------------------------------

    private Rect cropRect;
    /**
     * Handler on the CDL.Camera thread, created only when the constructor found a camera.
     * postToBackground and postToBackgroundDelayed log an error instead of posting while it is
     * null, so in no-camera mode every task sent through them is dropped.
     */
    Handler cameraHandler;
    /**
     * Created by postDataCollection on the first send and reused for every later one.
     */
    private RequestQueue requestQueue;
    private Handler mainHandler;

    // Duration of the last camera decode in milliseconds
    private long lastDecodeTime;
    Context context;
    /**
     * Receives results and failures. closeSharedObject sets it to null, and each report checks for
     * null first, so decoding without a callback drops results instead of failing.
     */
    private CortexDecoderLibraryCallback callback;

    //---------------------------------------------------------------------------------------------

    private Rect regionOfInterest;
    /**
     * Set together with regionOfInterest by setRegionOfInterest; updateRegionOfInterest leaves the
     * region untouched unless it is true.
     */
    private boolean autoFocus;
    private boolean codewordsRequested;
    /**
     * Clamped to 0..10 by setDecoderToleranceLevel and sent to native property 313 multiplied by
     * 100 on each decode, so level 3 is sent as 300. A level of 2 or more also turns on the frame
     * bitmaps, debug bitmap and image saves when image capture is enabled.
     */
    private int decoderToleranceLevel;
    /**
     * Clamped to 1..128 by setNumberOfBarcodesToDecode and sent as native property 35 on each
     * decode. applyDecodeTimeLimit multiplies the time limit by it outside multi-frame mode, and
     * time-based duplicate suppression in processDecodedResults runs only while it is 1.
     */
    private int decodeLimit;
    private int verifierGridWarkSize;
    /**
     * Set when a license barcode is read during decoding, which also stops decoding.
     * activateLicense restarts decoding and clears it, and while it is set the EDK path does not
     * store cdsdk_dc_lks.
     */
    private boolean frameDropped;

    //---------------------------------------------------------------------------------------------

    private boolean beepEnabled;

    //---------------------------------------------------------------------------------------------

    private String charsetName;
    private String activationCode;

    //---------------------------------------------------------------------------------------------

    private String lastBarcode;
    /**
     * With lastBarcode, holds the most recently reported text and when it was reported. They are
     * only used while duplicateDelay is above 0 and decodeLimit is 1; setDuplicateDelay resets
     * both so the next read is always reported.
     */
    private long lastBarcodeTime;
    /**
     * Milliseconds within which the same text is not reported again; setDuplicateDelay turns any
     * value of 0 or less into 0, which disables the check.
     */
    private long duplicateDelay;
    /**
     * When true, each decoded frame adds its new texts to multiFrameData, and nothing is reported
     * until maxBarcodesPerScan distinct texts have been collected, which are then reported
     * together. enableMultiFrameDecoding turns multiCodeEnabled off when this is switched on.
     */
    private boolean multiFrameEnabled;
    /**
     * Copied from decodeLimit by setNumberOfBarcodesToDecode only while multi-frame decoding is
     * on, so that call has to come after enableMultiFrameDecoding(true) to take effect.
     * closeSharedObject sets it back to 0.
     */
    private int maxBarcodesPerScan;

    // Stores multiFrame decoded data symbology type
    private List<SymbologyType> multiFrameSymbologies;

    // Stores multiFrame decoded data message to LinkedHashSet of strings
    private LinkedHashSet<String> multiFrameData;

    // Stores multiFrame decoded barcode coordinates
    private List<int[]> barcodeCorners;
    /**
     * 0 for none, 1 for ISO15415 and 2 for AIMDPM, as set by setVerificationType. Any value above
     * 0 makes processDecodedResults read the fourteen grading values for each result and lets
     * updateVerifierSize rebuild the verifier when the frame size changes.
     */
    private int verificationType;
    /**
     * Holds text plus symbology name of each result checked by isDuplicateBarcode while caching is
     * on. isDuplicateBarcode empties it as soon as it finds caching off.
     */
    private HashSet<String> decodedCache;
    private boolean cacheEnabled;
    /**
     * When true, processDecodedResults stops decoding before reading the results of a frame, and a
     * debug bitmap with the decode region drawn can be rendered for it.
     */
    private boolean stopDecodingOnResult;
    //Bitmap used to debug
    Bitmap debugBitmap;
    /**
     * Source image for captureDecodedImage, which saves it only in capture mode 2;
     * closeSharedObject drops it.
     */
    Bitmap cachedBitmap;
    /**
     * After a successful frame, holds one decode time for each reported barcode, in read order,
     * followed by the total time for the frame; a frame with two reported barcodes therefore gives
     * three entries. getDecodeTime returns this live list, which the next successful frame clears
     * and refills.
     */
    private List<Integer> decodeTimes;
    SharedPreferences preferences;
    /**
     * previewHeight and previewWidth hold the preview size the camera wrapper chose, or the
     * requested size when none could be chosen. updateRegionOfInterest asks getPreviewSizeRoi for
     * the closest supported size to them before mapping a region.
     */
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

        // The map becomes the only element of a list under the key data, so the JSON has the shape
        // {"data":[{"ver":"1", ...}]}. sendDataCollection parses the string again into a
        // JSONObject, because the Volley request used for posting takes one.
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
        // Union of the symbologies decoded from the main bitmap and from the extended bitmap, both
        // filtered with the same law flag; a symbology that appears in both is held once because
        // the result is a set.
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

        // timeType picks both the scheduling style and the unit. In each group of four, the first
        // two count calls, using time as is or time times 100, and the last two count minutes,
        // using time as is or time times 60. Types 0 to 3 apply only when libType is 0, types 4 to
        // 7 only when libType is 1, and types 8 to 11 for any libType; any other type sends
        // nothing. For example timeType 7, libType 1 and time 2 send once 120 minutes have passed.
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
        // The preference holds the epoch second of the last send, and the gap is truncated to
        // whole minutes. For example, with the last send at second 1000 and timeToAdd 2, a call at
        // second 1119 gives 119 / 60 = 1 and waits, while one at 1120 gives 2 and sends. The time
        // is stored only after the send has been queued, so a post that fails still restarts the
        // interval.
        long oldTime = PrefUtil.getStoredSettingsFromPreferencesLong(context,
                "cdsdk_dc_sampling_freq", 0L);
        long currentTime = System.currentTimeMillis() / 1000L;

        int timeSinceLastDataSend = (int) (currentTime - oldTime);
        timeSinceLastDataSend /= 60;

        // if the app just run, or the last send was long enough ago, send the DC again
        if (oldTime == 0 || timeSinceLastDataSend >= timeToAdd) {
            sendDataCollection(license, lib, app, os, hw);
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

        // Returns without change unless a region was set with autoFocus true. The region is moved
        // by x and y first, and a region that would start at a negative coordinate, or one with a
        // negative size, is left where it was.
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

        if ((w < 0) || (h < 0) || (left < 0) || (top < 0)) {
            return;
        }

        // get size of surface used
        int surfaceView_w = view.getWidth();
        int surfaceView_h = view.getHeight();

        // get the size of camera preview
        Size previewSize = getPreviewSizeRoi(previewWidth, previewHeight);

        // In portrait the rectangle is scaled and rotated into the landscape preview; in landscape
        // it is only scaled.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait view coordinates are scaled by the smaller of preview height over view
            // width and preview width over view height, then turned into the landscape preview.
            // For example a 1280 x 720 preview and a 1080 x 1920 view give a ratio of 0.667, so a
            // region at left 108, top 192, size 540 x 384 scales to 72, 128, 360 x 256 and becomes
            // left 128, top 720 - 360 - 72 = 288, size 256 x 360.
            float ratio = Math.min((float) previewSize.height / surfaceView_w, (float) previewSize.width / surfaceView_h);

            int scaledLeft = Math.round(left * ratio);
            int scaledTop = Math.round(top * ratio);
            int scaledWidth = Math.round(w * ratio);
            int scaledHeight = Math.round(ratio * h);

            // rotate the portrait rectangle into the landscape preview
            left = scaledTop;
            // A 90 degree turn maps the portrait x axis onto the landscape y axis running the
            // other way, measured from the preview's short side. It is clamped at 0 so a region
            // reaching past that edge starts at the top instead of at a negative row.
            top = Math.max(previewSize.height - scaledWidth - scaledLeft, 0);
            w = scaledHeight;
            h = scaledWidth;
        } else {
            // In landscape the axes already match, so the region is only scaled; both axes use the
            // same factor, the smaller of the two preview-to-view ratios.
            float ratio = Math.min((float) previewSize.width / surfaceView_w, (float) previewSize.height / surfaceView_h);

            left = Math.round(left * ratio);
            top = Math.round(top * ratio);
            w = Math.round(w * ratio);
            h = Math.round(h * ratio);
        }

        // The mapped values land in roiLeft, roiTop, roiWidth and roiHeight, which
        // setDecodeProperties sends to the native side on each decode only while roiEnabled is
        // true.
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
        // The runnable runs on the CDL.Camera thread. In no-camera mode the handler is null and
        // the runnable is dropped after the log, so license and device-id tasks posted this way
        // never run there.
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
        // delay is in milliseconds, as Handler.postDelayed takes it; with no handler the runnable
        // is dropped just as in postToBackground.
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

        // Nothing is sent unless both endpoint and API key are non-empty. The Volley queue is
        // created for the first send and serves the later ones.
        if (!TextUtils.isEmpty(endPoint) && !TextUtils.isEmpty(apiKey)) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            // DataCollectionRequest sends the API key as the x-api-key header. The success and
            // error listeners only log, so a failed post is not retried, and by then the caller
            // has already restarted its interval or counter.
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
        // A string that org.json cannot parse, or any other exception while queuing the post, is
        // printed and dropped, so data collection never reports failure to its caller. The map is
        // built before this try, so an exception while gathering the data still reaches the
        // caller.
        try {
            Debug.info("CDL", "Data Collection\nsend data: " + data);

            // Gson builds the string and org.json reads it again because the Volley
            // JsonObjectRequest behind postDataCollection takes a JSONObject body.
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

        // settings holds the eight two-digit hex pairs of the policy; loadDataCollectionPolicy has
        // already checked that pair 0 is 00. Each flag pair is parsed as hex and expanded by
        // intToBits with the most significant bit first, so pair 1 set to a0, binary 10100000,
        // turns on bc_license and bc_app_info and leaves the other three data flags off.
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
        // Pair 5 is read one hex digit at a time; its second digit picks the schedule in
        // sendDataCollectionIfDue, and pair 7 is the amount. For example pair 5 set to 07 and pair
        // 7 set to 0a give type 7 and 10, which with libType 1 sends once 600 minutes have passed.
        // A character that is not a hex digit makes Integer.parseInt throw NumberFormatException
        // out to the caller.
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
        // Looks for the XML file that backs the CDSDK_Settings preferences opened in the
        // constructor, by building its path from the package name.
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
            // Turning caching off also forgets every entry, so switching it on again starts from
            // an empty cache rather than from older reads.
            decodedCache.clear();
            return false;
        }
        Debug.info("Size: ", decodedCache.size() + "");
        // Text and symbology name are joined, so the same text read as two different symbologies
        // makes two entries. While caching stays on, the set only grows; nothing in this method
        // removes an entry.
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
        // The lists collect what is reported for this frame; results skipped as duplicates or
        // taken out as configuration codes leave them, so their length can be below decN.
        SymbologyType symbologyType = Utilities.typeFromLibDefExtended(0);
        List<String> barcodeText = new ArrayList<>();
        List<SymbologyType> symTypeList = new ArrayList<>();
        // With stopDecodingOnResult set, decoding stops before results are read, so one frame's results are
        // handled at a time.
        if (stopDecodingOnResult)
            stopDecoding();
        // Corners and times describe only the current frame, so both lists are emptied before
        // reading. Callers holding the list from getBarcodeCornersArray or getDecodeTime see it
        // change.
        if (barcodeCorners.size() > 0)
            barcodeCorners.clear();
        if (decodeTimes.size() > 0)
            decodeTimes.clear();
        String barcode = "";
        Codewords cd;
        cd = null;
        int library = 0;

        // decN is the native status, a count of results found, and each result is read by index i
        // through getMulti and getMultiBytes.
        for (int i = 0; i < decN; i++) {
            int[] corner = new int[8];

            // used to question all available barcode data
            int barcodeResultLength = getMulti(403, i);

            Debug.verbose("CDL", "Barcode result length " + barcodeResultLength);
            // The value read just before is the byte count of result i, so this reads exactly its
            // text bytes, which are turned into a String with charsetName, UTF-8 unless
            // setEncodingCharsetName changed it.
            byte[] barcodeBytes = getMultiBytes(404, barcodeResultLength, i);

            // process the characters based on the detected symbology to retain proper encoding.
            barcode = Utilities.makeStringUsingCharset(barcodeBytes, charsetName);
            // With a delay set and one barcode per frame, the same text inside duplicateDelay of
            // its last report is skipped before anything is recorded for it, and the skip does not
            // refresh the time. So with a delay of 1000 ms, a code held in view is reported at 0
            // ms, skipped at 500 ms and reported again at 1100 ms.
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

            // Text, time, corners and symbology are appended in the same order for each result
            // kept, so index k of each list describes the same barcode, up to the removals for
            // configuration codes below.
            barcodeText.add(barcode);
            //get decode time of each barcode
            int decodeTimeOfEachCode = getMulti(411, i);
            Debug.verbose("CDL", "barcode decodeTimeArray[" + i + "]: " + decodeTimeOfEachCode);
            decodeTimes.add(decodeTimeOfEachCode);
            // used to get corner points from barcode result
            byte[] cornerBytes = getMultiBytes(400, 32, i);
            // The 32 bytes hold eight ints of four bytes each. Every group is passed to bytesToInt
            // last byte first, so bytes 0 to 3 of a group arrive as byte3 to byte0.
            int j = 0;
            for (int k = 0; k < 8; k++) {
                byte byte0, byte1, byte2, byte3;

                byte0 = cornerBytes[j + 3];
                byte1 = cornerBytes[j + 2];
                byte2 = cornerBytes[j + 1];
                byte3 = cornerBytes[j];
                j = j + 4;

                corner[k] = Utilities.bytesToInt(byte0, byte1, byte2, byte3);
            }
            //get symbology type
            int symType = getMulti(402, i);
            // Symbology 0 from the main table means the result came from the extended table. The
            // library flag is reset after each such barcode.
            if (symType == 0) {
                symType = getMulti(412, i);
                library = 1;
            }

            if (library == 0)
                symbologyType = Utilities.typeFromLibDef(symType);
            else {
                symbologyType = Utilities.typeFromLibDefExtended(symType);
                library = 0;// reset the library flag for the next barcode
            }
            if (codewordsRequested) {
                byte[] eccBeforeBytes;
                byte[] eccAfterBytes;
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
                // gets null arrays, and a null cd is possible when codewordsRequested is off.
                if (numCodewords > 0) {
                    eccBeforeBytes = getMultiBytes(422, numCodewords, i);
                    Debug.verbose("CDL", "eccBefore " + Utilities.makeStringUsingCharset(eccBeforeBytes, charsetName));
                    sCdEccBeforeCodewords = eccBeforeBytes;
                    eccAfterBytes = getMultiBytes(423, numCodewords, i);
                    Debug.verbose("CDL", "eccAfter " + Utilities.makeStringUsingCharset(eccAfterBytes, charsetName));
                    sCdEccAfterCodewords = eccAfterBytes;
                }

                // cd is replaced for each result, so with several barcodes only the codewords of
                // the last one reach receivedDecodedCodewordsData.
                cd = new Codewords(numCodewords, numCwBlocksShort, numCwBlocksLong, numCwBlocksData,
                        numCwBlocksEc, sCdEccBeforeCodewords, sCdEccAfterCodewords);
            }
            Debug.debug("CDL", "p_result verificationType: " + verificationType);
            // The fourteen grading values are read through callNativeInt with index 0, into fixed
            // positions 0 to 13 in the order the log lines name them, and are then handed to
            // VerificationResults in that same order.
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
            // A debug bitmap is rendered only with a camera, with stopDecodingOnResult set and at
            // tolerance level 2 or more; it shows the frame with the region read back from the
            // native side and a line with symbology, text and the last decode time.
            if (!isNoCameraMode() && stopDecodingOnResult) {
                if (decoderToleranceLevel >= 2) {
                    debugBitmap = renderBitmapWithRoi(bb, w, h, lastDecodeTime, barcode, stringFromSymbologyType(symbologyType));
                }
            }
            Debug.debug("CDL", "Calling receivedDecodedData(" + barcode + ", " + symbologyType + ")");
            symTypeList.add(symbologyType);

            // A result whose native flag equals 101 is taken out of the text and symbology lists
            // again. Text containing a space is applied as a configuration; text containing
            // CDSDKLIC followed by a quote stops decoding, sets frameDropped and activates the
            // license parsed from it, after which activateLicense restarts decoding.
            if (getMulti(420, i) == 101) {// configuration or license code
                barcodeText.remove(barcodeText.size() - 1);
                symTypeList.remove(symTypeList.size() - 1);
                if (barcode.contains(" ")) {
                    Utilities.configurationCodeParser(context, barcode);
                } else if (barcode.contains("CDSDKLIC\"")) {
                    stopDecoding();
                    frameDropped = true;
                    activateLicense(Utilities.configurationLicParser(context, barcode));
                }
            } else if (multiFrameEnabled) {
                // In multi-frame mode a result is only kept if its text is new: multiFrameData.add
                // returns false for a repeat, so neither the count nor multiFrameSymbologies
                // changes and both collections stay the same length. The continue skips the corner
                // list, so multi-frame reports carry no corners.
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
                continue;
            }
            barcodeCorners.add(corner);
        }
        // The total time for the frame is read after the loop and appended last, after the
        // per-barcode times.
        int totalDecodeTime = callNativeInt(411, 0);
        Debug.verbose("CDL", "barcode decodeTime totalTime: " + totalDecodeTime);
        decodeTimes.add(totalDecodeTime);
        // Collection completes when exactly maxBarcodesPerScan distinct texts are held. With
        // maxBarcodesPerScan 3, frames reading A, B and then B, C complete on the second frame and
        // report A, B, C in first-seen order, since LinkedHashSet keeps insertion order; the sets
        // are cleared after the report.
        if (multiFrameEnabled) {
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
            // Outside multi-frame mode, the cache is checked with the text and symbology of the
            // last result read; a hit returns true without beeping, saving or reporting anything
            // for this frame.
            if (!isNoCameraMode() && isDuplicateBarcode(barcode, symbologyType)) {
                return true;
            }
            if (barcodeText.isEmpty()) {//if there is no barcode read "Nothing to do"
                return true;
            }
            playBeep();
            captureCurrentImage();

            if (callback != null) {
                // The indices are safe because decN 1 with a non-empty barcodeText means exactly
                // one text and one corner entry; a configuration code was taken out of barcodeText.
                if (decN == 1) {
                    callback.receivedDecodedData(barcodeText.get(0), symTypeList.get(0));
                    callback.receiveBarcodeCorners(barcodeCorners.get(0));
                } else {
                    callback.receivedMultipleDecodedData(
                            barcodeText.toArray(new String[barcodeText.size()]), symTypeList.toArray(new SymbologyType[symTypeList.size()]));
                    callback.receiveMultipleBarcodeCorners(barcodeCorners);
                }
                if (codewordsRequested) {
                    callback.receivedDecodedCodewordsData(cd);
                }
                // The decoded-image save needs a camera; captureDecodedImage then also requires
                // capture mode 2, tolerance 2 or more and a cachedBitmap.
                if (!isNoCameraMode()) {
                    captureDecodedImage();
                }
            }
        }
        // The early returns also give true, and doDecode calls this only with decN above 0, so
        // doDecode takes its success path, resetting capturedFrameCount and consecutiveFailures,
        // whenever results were read.
        return decN > 0;
    }

    /**
     * getNativeLib is called only to make sure the NativeLib instance exists before the static
     * CRD_GetMulti2 call; the returned bytes are used as the text, corners or codewords of result
     * index.
     */
    private static byte[] getMultiBytes(int id, int len, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(id, len, index);
    }

    /**
     * The second argument is 0 for single-code decoding and maxCodeCount when multi-code is on.
     * The return is the status doDecode sorts: 1 to 899 results found, 0 nothing found, 900 and
     * above errors, 999 a quit.
     */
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
        // ver, node_id and time are always present, and each flag adds one nested map. With only
        // os set the result is {ver: "1", node_id: the device id, time: epoch ms, os_info: {type:
        // "Android", ver: the SDK level}}.
        HashMap<String, Object> dcMap = new HashMap<>();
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

    private void setDefaultRegionOfInterest(int x, int y, int width, int height) {
        // cropRect is created on first use and updated in place afterwards; right and bottom are x
        // plus width and y plus height.
        Debug.debug("CDL", String.format(Locale.getDefault(), "setDefaultRegionOfInterest(%d, %d, %d, %d)", x, y, width, height));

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
        // The stored counter counts calls since the last send. It sends once the counter reaches
        // timeToAdd, so timeToAdd 3 sends on the fourth call (counter 0,1,2,3). A counter already
        // past a lowered timeToAdd sends on the next call.
        int sampleInterval = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                "cdsdk_dc_sampling_interval",
                0);

        // once the counter reaches the interval, send the collected data
        if (sampleInterval >= timeToAdd) {
            // The counter lives in preferences, so it keeps counting across app restarts and
            // across shared objects.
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

    /**
     * Reads availpar bytes of native property which; each caller passes a length it read just
     * before through callNativeInt, such as 398 before 399 in decoderVersion.
     */
    private static byte[] getBytes(int which, int availpar) {

        return getNativeLib().CRD_Get2(1, which, availpar);
    }

    /**
     * Prepares the native side for up to decodeLimit results; doDecode and decodeForResult call it
     * right before each decodeMulti.
     */
    private static int initMulti(int decodeLimit) {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, decodeLimit);
    }

    private static int getMulti(int getPar, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti(getPar, index);
    }

    /**
     * initNative expects the created handle to be 1, the handle value passed by most native calls
     * in this class.
     */
    private static int create() {
        return getNativeLib().CRD_Create();
    }

    /**
     * Unknown names fall through to None together with the None name itself, so a stored value
     * that cannot be read means no verification.
     */
    private CD_VerificationType parseVerificationType(String type) {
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
        // Used on the 16-character policy to get eight pairs, for example "00a000000007000a" gives
        // 00, a0, 00, 00, 00, 07, 00, 0a. An odd length leaves a one-character last piece, as
        // "abc" gives "ab" and "c".
        List<String> pairList = new ArrayList<>();

        for (int i = 0; i < input.length(); i += 2) {
            pairList.add(input.substring(i, Math.min(input.length(), i + 2)));
        }
        return pairList.toArray(new String[0]);
    }

    /**
     * The single shared object; null before sharedObject runs and again after closeSharedObject,
     * which is what checkNotClosed tests.
     */
    private static CortexDecoderLibrary instance = null;

    // Incremented after a successful decode by CRD_DecodeMulti().
    static int successfulDecodeCount = 0;

    /**
     * 0 saves nothing, 1 saves the first frame of each run of frames since the last success, 2
     * saves the image of each decode; set by enableScannedImageCapture.
     */
    private int decodeModeFlag;
    private ByteBuffer previewBuffer;
    private ByteBuffer previewCopyBuffer;
    private ByteBuffer rotatedBuffer;
    private ByteBuffer croppedBuffer;
    private ByteBuffer scaledBuffer;
    private ByteBuffer grayBuffer;
    private ByteBuffer auxBuffer;
    private boolean surfaceReady;
    private SurfaceHolder surfaceHolder;
    private ByteBuffer pixelBuffer;
    /**
     * Status of the latest native decode; warmUpDecoder returns it, and isLicenseExpired compares
     * it with 908.
     */
    private int lastStatusCode;
    /**
     * Read by setExposureCompensation, setFixedExposureTime and Camera1.startCameraPreview to
     * decide whether exposure values are written to or restored from preferences.
     */
    boolean cameraOpen;
    /**
     * activateLicense calls it without a null check, so it must be set through setLicenseCallback
     * before activating a license.
     */
    LicenseCallback licenseCallback;
    private int decodeState;
    /**
     * -1 until decoderTimeLimitInMilliseconds sets it; any value of 0 or more then replaces the
     * limit passed to applyDecodeTimeLimit.
     */
    private int decodeTimeLimit;
    private boolean previewStarted;
    private boolean torchEnabled;
    private Rect previewRect;
    /**
     * Defaults to 1280 x 720. doDecode decodes every resolution except 1920 x 1080 and 3840 x 2160
     * at effort 50 and those two at 100.
     */
    private Resolution decoderResolution;
    private int lastVerifierWidth;
    private int lastVerifierHeight;
    private int verifierGridInitSize;
    private int decodedCount;

    // Closed while the native decoder is running
    private ConditionVariable decodeLock;

    boolean stopSynchronously;
    private int verifierState;
    /**
     * A 10 by 10 frame that warmUpDecoder decodes to get a status from the native side; doDecode
     * does not report a failure without a camera when either side of a frame is 10.
     */
    private ByteBuffer configBuffer;

    private boolean decodingEnabled; // True while decoding is requested

    /**
     * Camera1 mirrors its open camera here so getPreviewSizeRoi can query the supported preview
     * sizes; it is null again after release.
     */
    private Camera camera;

    // Camera2
    private StreamConfigurationMap streamConfigMap;

    /**
     * roiLeft, roiTop, roiWidth and roiHeight are in frame pixels and go to native properties 306
     * to 309 on each decode while roiEnabled is true; closeSharedObject zeroes them.
     */
    private int roiTop;
    private int roiLeft;
    private int roiHeight;
    private int roiWidth;
    private boolean dpmPreset;
    /**
     * Sent as native property 350 together with the region, so it only reaches the native side
     * while roiEnabled is true.
     */
    private boolean ensureRoi;
    /**
     * Editor of the CDSDK_Settings preferences; values put through it take effect only once commit
     * is called, as each user here does.
     */
    SharedPreferences.Editor preferencesEditor;

    private boolean cameraRunning;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private BeepPlayer beepPlayer;
    private boolean scannedImageCaptureEnabled;
    Bitmap multiFrameBitmap;
    private long decodeStartTime;

    // Used to access Camera object from Wrapper class
    private CameraWrapper cameraWrapper;



    private void loadDataCollectionPolicy(int mode) { // mode : 1 after license activation
        // The policy is the ASCII string storeDataCollectionSettings saved. It must be exactly 16
        // characters, not all zeros, and start with the pair 00 before any flag is read. For
        // example "00a000000007000a" passes: pair 1, a0, turns on license and app info; pair 5,
        // 07, picks schedule 7; pair 7, 0a, gives 10; so with mode 1 data is sent once 600 minutes
        // have passed.
        String policy = PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_policy", "");
        if (TextUtils.isEmpty(policy))
            return;
        if (policy.length() != 16)
            return;
        if(policy.equals("0000000000000000"))
            return;
        String[] policyPairs = splitIntoPairs(policy);
        int val = parseHexString(policyPairs[0]);
        if (val == 0)
            applyConfiguration(policyPairs, mode);
    }

    final void updateVerifierSize(int verifierWidth, int verifierHeight) {

        // Rebuilds the verifier only when the requested size differs from the last one applied,
        // with lastVerifierWidth and lastVerifierHeight holding the previous size.
        if(verifierWidth != lastVerifierWidth || verifierHeight != lastVerifierHeight) {
            if (verificationType > 0){

                enableVerifier(getVerificationType(), verifierWidth, verifierHeight,
                        verifierGridInitSize, verifierGridWarkSize);

                lastVerifierWidth = verifierWidth;
                lastVerifierHeight = verifierHeight;
            }
        }
    }
    /**
     * initNative calls this before creating the handle, so a handle left from an earlier shared
     * object is destroyed first.
     */
    private static int destroyHandle() {
        return getNativeLib().CRD_Destroy(1);
    }
    private CD_DPMType dpmTypeFromString(String type)
    {
        // Going through an int makes every unknown or misspelt name fall back to Disabled, the
        // same as the Disabled name.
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
    private Size getPreviewSizeRoi(int width, int height)
    {
            // Picks the supported size closest to width by height for the camera API in use,
            // passing height over width as the aspect ratio. It returns null when the stream map
            // or the Camera1 object is not there yet, which is before the first open and after a
            // release, and always in no-camera mode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getCameraAPI().equals("camera2"))
            {
                Debug.error("CDL", "mStreamConfigurationMapObjROi:" + streamConfigMap);
                if(streamConfigMap == null)
                    return null;
                StreamConfigurationMap map = streamConfigMap;
                android.util.Size [] size = map.getOutputSizes(android.graphics.ImageFormat.YUV_420_888);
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
    private Result buildResult(int resultLength) {
        SymbologyType symType = Utilities.typeFromLibDefExtended(0);
        String [] decodeStrings = new String[resultLength];
        SymbologyType[] symTypes = new SymbologyType[resultLength];
        boolean undefined = false;
        String decodeString = "";
        byte[] dataBytes = null;

        // Read multiple decodes
        for (int i = 0; i < resultLength; ++i) {
            int length = getMulti(403,i);
            Debug.verbose("CDL", "Barcode result length " + length);
            dataBytes = getMultiBytes(404, length,i);
            decodeString = Utilities.makeStringUsingCharset(dataBytes, charsetName);
            decodeStrings[i] = decodeString;

            // Set symbology type.
            int typeInt = getMulti(402,i);

            // undefined stays true once an extended-table result is met, except without a camera,
            // where it is reset after each lookup; decodeForResult, the only caller, runs only in
            // that mode, so each result is looked up on its own.
            if (typeInt == 0) {
                undefined = true;
                typeInt = getMulti(412,i);
            }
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

        // For a single result the Result carries that result's bytes, text and symbology; beep
        // plays if enabled, and the current image is saved only while cameraRunning is true.
        if (resultLength == 1) {
            if(cameraRunning)
            {
                captureCurrentImage();
            }
            if(beepEnabled) {
                playBeep();
            }
            return new Result(dataBytes,decodeString, stringFromSymbologyType(symType));
        }
        return null; // return null if no barcodes are decoded or results are more than one
    }

    private HashSet<CD_PerformanceType> getLicensedPerformances(int performanceBits) {
        return new HashSet<CD_PerformanceType>(Utilities.getLicensedPerformanceSet(performanceBits));
    }


    /**
     * Saves cachedBitmap only in capture mode 2 at tolerance 2 or more. The file name joins a time
     * stamp, the counter Utilities.nonce and a suffix, so two saves within the same second still
     * get different names.
     */
    private void captureDecodedImage() {
        Debug.verbose("CDL", "captureDecodedImageInBuffer()");
        checkNotClosed();
        if (imageCaptureEnabled && decoderToleranceLevel >= 2 && decodeModeFlag == 2 && cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap;
            CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            String fileName = String.format(Locale.getDefault(), "%s-%d-Decoded Image", fileTime, Utilities.nonce++);
            imageCaptureHandler.post(new DecodedImageTask(this,fileName, bitmap));
        }
    }
    /**
     * Posts debugBitmap, drawn by renderBitmapWithRoi, to be saved as a PNG under the same naming
     * scheme as the other saved images.
     */
    private void captureFirstImage(){
        Debug.verbose("CDL", "captureFirstImageInBuffer()");
        checkNotClosed();
        if (imageCaptureEnabled && decoderToleranceLevel >= 2 && debugBitmap!= null) {
            Bitmap bitmap = debugBitmap;
            CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            String fileName = String.format(Locale.getDefault(), "%s-%d-Debug Image", fileTime, Utilities.nonce++);
            imageCaptureHandler.post(new DebugImageTask(this,fileName, bitmap));
        }
    }

    /**
     * Native field 310 receives the per-frame limit multiplied by decodeLimit, or by 1 in
     * multi-frame mode. An explicit decodeTimeLimit of 0 or more overrides timeLimit; for example, 100
     * ms with decodeLimit 3 sets 300.
     */
    private void applyDecodeTimeLimit(int timeLimit) {
        int time = multiFrameEnabled ? 1 : decodeLimit;
        if (decodeTimeLimit > -1) {
            CRD_Set(310,decodeTimeLimit * time);
        } else {
            CRD_Set(310, timeLimit * time);
        }
    }
    /**
     * Many public methods call this first. After closeSharedObject the static instance is null,
     * and they throw IllegalStateException instead of touching released cameras, threads or native
     * state.
     */
    private void checkNotClosed() {
        if (instance == null) {
            Debug.error("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }


    /**
     * closeSharedObject sets it to -1; isLicenseExpired treats 2 as expired without running a
     * decode.
     */
    private void setVerifierState(int i) {
        verifierState = i;
    }

    private int getVerifierState() {
        return verifierState;
    }


    /**
     * Each buffer is cleared and its reference dropped so the direct memory can be collected;
     * clear only resets position and limit and does not zero the bytes.
     */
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
            // For i = 5 bits 0 and 2 are set, giving false five times and then true, false, true;
            // bits above 7 are ignored, so 0x1ff gives the same array as 0xff.
            arrBool[7 - mask] = (i & (1 << mask)) != 0;
        }
        return arrBool;
    }


    /**
     * Clears the four properties that setDPMProperty sets one of, so switching DPM type never
     * leaves two of them on.
     */
    private void resetVerifierStats() {
        CRD_Set(359, 0);
        CRD_Set(360, 0);
        CRD_Set(361, 0);
        CRD_Set(362, 0);
    }

    private HashMap<String, String> getAppInfo() {
        // id is the package name; name and version come from the package manager and fall back to
        // empty strings when the lookup throws.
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
        // Empty until a valid EDK activation has stored a key; postDataCollection sends nothing
        // while it is empty.
        String key = PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_api_key", "");

        return key;
    }
    private void storeDataCollectionSettings()
    {
       // Three native strings are each read as a length and then that many bytes. A length of 0 or
       // less, or of 200 or more, skips that string and leaves its preference as it was. The
       // policy, API key and endpoint are stored under cdsdk_dc_policy, cdsdk_dc_api_key and
       // cdsdk_dc_end_point.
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

    private int warmUpDecoder() {
        // Forces decodingEnabled on for one decode of the 10 by 10 configBuffer, so doDecode does
        // not return early, and restores it after. With a camera the decode also counts as a
        // camera frame, so decodingState is set to 1 at its end.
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
     * Only the first call's context and license are used; later calls return the same object
     * whatever they pass, until closeSharedObject clears it and the next call builds a new one.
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

    /**
     * This needs licenseKey2 to hold at least ten characters and the native side to report an
     * expiration date; otherwise substring or getTime throws, and the exception leaves
     * buildDataCollectionMap.
     */
    private HashMap<String, Object> getLicenseInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        String key = "EDK";
        map.put("type", key);
        map.put("key_id", licenseKey2.substring(0, 10));
        map.put("cust_id", licenseKey);
        map.put("exp", getLicenseExpirationDate().getTime());
        return map;
    }

    private HashMap<String, String> getAndroidInfo() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("type", "Android");
        map.put("ver", String.valueOf(android.os.Build.VERSION.SDK_INT));
        return map;
    }

    private Rect getDecodeRegion() {
        Rect roiRect = new Rect(0, 0, 0, 0);
        // Reads back the region held in native properties 306 to 309, the ones setDecodeProperties
        // writes, and turns left, top, width and height into a Rect.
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

    private void initNative() {
        // Runs once from the constructor: loads the native library, drops any old handle, creates
        // handle 1 and clears the DPM properties. A different handle number is only logged, so
        // later calls still pass 1.
        getNativeLib().loadNativeDecoderLibrary();
        destroyHandle();
        int handle = create();
        if (handle != 1) {
            Debug.error("CDL", "Error creating CRD handle------------------------------");
        }


        resetVerifierStats();
    }

    public LicenseStatusCode SetLicenseKeyString(String customerId, String licenseKeyVal) {
       // Both strings must be non-empty. Native results 0 and 2 mark the license active; 0 and 1
       // report Activated, 2 Expired, anything else Invalid. So result 1 reports Activated while
       // leaving licenseActivated false, and result 2 reports Expired while setting it true.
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

    public void activateLicense(final String licenseKey) {
        // A null or blank key is reported as Invalid at once, before any native call.
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
            return;
        }
        // The first branch posts activation to the camera thread and reports from there. The EDK
        // branch, which the fixed licenseType selects, activates inline on the calling thread and
        // reports before returning.
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
                Debug.error("CDL", "Requires External Storage permission to be granted to activate the license.");
                return;
            }

            postToBackground(new LicenseActivationTask(this,licenseKey));
        } else if (licenseType == LicenseType.CD_License_EDK) {
            // In the EDK path the argument becomes licenseKey2, the second key; licenseKey keeps
            // the customer id given to setEDKCustomerID or to the constructor.
            licenseKey2 = licenseKey;

            int licenseResult = activateLicenseCode();
            if (licenseResult == 2 || licenseResult == 0)
                licenseActivated = true;
            else
                licenseActivated = false;
            LicenseStatusCode result = Utilities.convertLicenseResponseCodeToLicenseStatusCode(licenseResult);
            licenseCallback.onActivationResult(result);

            // Only LicenseStatus_LicenseValid stores the data-collection settings and applies the
            // policy with libType 1. cdsdk_dc_lks gets the first ten characters of the key unless
            // the activation came from a scanned license code.
            if(result == LicenseStatusCode.LicenseStatus_LicenseValid)
            {
                if(!frameDropped) {

                    String apiKey = licenseKey2.substring(0, 10);
                    PrefUtil.getStoredSettingsFromPreferencesString(context, "cdsdk_dc_lks", "");

                    PrefUtil.storeSettingsToPreferences(context,"cdsdk_dc_lks",apiKey);
                }
              storeDataCollectionSettings();
                loadDataCollectionPolicy(1);
            }
        }
        // A license read from a barcode stopped decoding and set frameDropped; decoding restarts
        // here whatever the activation outcome.
        if (frameDropped) {
            startDecoding();
            frameDropped = false;
        }
    }

    public void captureCurrentImageInBuffer() {
        Debug.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();
        // Needs capture on and tolerance 2 or more, otherwise it only logs. With both met it saves
        // multiFrameBitmap when one exists and does nothing when it is null.
        if (imageCaptureEnabled && decoderToleranceLevel >= 2) {
            if(multiFrameBitmap != null) {
                Bitmap bitmap = multiFrameBitmap;
                CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String fileName = String.format(Locale.getDefault(), "%s-%d-Current Image", fileTime, Utilities.nonce++);
                imageCaptureHandler.post(new CurrentImageTask(this, fileName, bitmap));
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

    public void closeCamera() {
        Debug.debug("CDL", "closeCamera()");
        checkNotClosed();
        // Decoding stops before the preview and the release so no frame is posted against a camera
        // being released; stopSynchronously decides whether the preview stop and release block
        // this thread.
        stopDecoding();
        stopCameraPreview();
        cameraWrapper.releaseCamera(stopSynchronously);
    }

    public void closeSharedObject() {
        Debug.debug("CDL", "closeSharedObject()");
        checkNotClosed();

        // Without a camera there is no camera, decode thread or surface to stop, so only the
        // native and shared state below is reset.
        if (!isNoCameraMode()) {
            closeCamera();
            cachedBitmap = null;
            debugBitmap = null;
            multiFrameBitmap = null;
            decodedCount = 0;
            decodeStartTime = 0;

            // Waits up to two seconds for a native decode in progress, since decodeLock is closed
            // around each decodeMulti; after the timeout closing goes on regardless.
            decodeLock.block(2000);

            // The image capture thread ends after saving the images already queued.
            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread = null;
                imageCaptureHandler = null;
            }

            releaseHandlers();
        }

        // The native verifier and handle are freed only when a license is active.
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
        // From here on checkNotClosed throws for this object, and sharedObject builds a fresh one
        // on its next call.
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

    public void decoderTimeLimitInMilliseconds(int timeLimit) {
        // Negative values become 0, so once this is called decodeTimeLimit cannot return to -1 and
        // always replaces the argument of applyDecodeTimeLimit.
        if (timeLimit < 0) {
            timeLimit = 0;
        }
        decodeTimeLimit = timeLimit;
    }

    public String decoderVersion() {
        String versionString = "cd(Unknown)";
        // Falls back to cd(Unknown) when the native side reports no length.
        int length = callNativeInt(398, 0);
        if (length > 0) {
            versionString = Utilities.makeAsciiString(getBytes(399, length));
        }
        return versionString;
    }

    public String decoderVersionLevel() {
        return "E";
    }

    private int decoderSecurityLevel;


    private HashSet<SymbologyType> licensedSymbologies;

    private HashSet<CD_PerformanceType> licensedPerformanceTypes;

    private boolean previewRequested; // True while camera preview is requested

    private static final String TAG = "CDL";
    private boolean vibrateEnabled;
    private boolean multiCodeEnabled;
    private int maxCodeCount;
    boolean autoFocusAndInterval;
    private boolean codewordsOutput;
    boolean fixedExposureMode;
    private boolean imageCaptureEnabled;
    private int capturedFrameCount;
    private int decodeLevel;
    private int executionCount;
    private boolean roiEnabled;

    private Size imageSize; // Size of the images delivered by the ImageReader

    // Holds the decode state flag.
    private int decodingState;

    private int consecutiveFailures;

    private ByteBuffer frameBuffer;

    // Buffer that is not captured as an image
    private ByteBuffer lastFrameBuffer;

    private String cameraApi;

    Bitmap capturedImage;
    Bitmap firstCapturedImage;
    Bitmap lastCapturedImage;

    private boolean autoFocusResetByCount;

    private void setDecodeProperties(ByteBuffer buffer, int width, int height, int stride) {
        ((Buffer) buffer).rewind();
        CRD_Set(0, buffer);
        CRD_Set(1, width);
        CRD_Set(2, height);
        CRD_Set(3, stride);
        CRD_Set(311, decoderSecurityLevel);
        CRD_Set(35, decodeLimit);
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
        CRD_Set(313, decoderToleranceLevel * 100);
    }

    /**
     * Decodes one frame held in a buffer.
     *
     * @param buffer the frame data
     * @param width  width of the frame in pixels
     * @param height height of the frame in pixels
     * @param stride row stride of the frame
     */
    public void doDecode(ByteBuffer buffer, int width, int height, int stride) {
        // Calls after close or with a null buffer do nothing. With a camera, frames arriving while
        // decoding is off are dropped; without one, every frame is decoded.
        if (instance != null && buffer != null) {
            if (!decodingEnabled && !isNoCameraMode()) {
                return;
            }
            updateDecodeState(0);
            long currentTimeMillis = System.currentTimeMillis();
            // Without a camera, decoding is refused and reported as a failure only for the two
            // license types other than EDK and Expiration, and only while no license is active.
            if (isNoCameraMode() && (!isLicenseActivated() || licenseType != LicenseType.CD_License_Gemalto
                    && licenseType != LicenseType.CD_License_Gemalto_UnEnv)
                    && licenseType != LicenseType.CD_License_EDK && licenseType != LicenseType.CD_License_Expiration) {
                notifyDecodeFailure();
                return;
            }
            int status = -100;
            // All per-decode settings are sent before the native call, so changes made through the
            // setters take effect on the next frame.
            setDecodeProperties(buffer, width, height, stride);
            if (!isNoCameraMode()) {
                Debug.verbose(TAG, "Starting decode");
                Debug.error(TAG, "2 CRD_InitVerifier Resolution:(" + decoderResolution + ")");
                Resolution resolution = decoderResolution;
                // Effort is sent as native property 312: 100 for the two largest resolutions, 50
                // for the rest.
                if (resolution != Resolution.Resolution_1920x1080 && resolution != Resolution.Resolution_3840x2160) {
                    setDecodeEffort(50);
                } else {
                    setDecodeEffort(100);
                }
                // With capture on and tolerance 2 or more, the frame becomes a bitmap before
                // decoding so it can be saved if it decodes. In mode 1 the first frame after a
                // start or a success is also saved at once, since capturedFrameCount is reset only
                // on success.
                if (imageCaptureEnabled && decoderToleranceLevel >= 2 && buffer != lastFrameBuffer) {
                    lastCapturedImage = bufferToBitmap(buffer, width, height, 0L);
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
                decodeLock.close();
                // initMulti runs before every decodeMulti; the second argument is 0 for
                // single-code decoding and maxCodeCount when multi-code is on.
                if (!multiCodeEnabled) {
                    initMulti(maxCodeCount);
                    status = decodeMulti(0);
                } else {
                    initMulti(maxCodeCount);
                    status = decodeMulti(maxCodeCount);
                }
                decodeLock.open();
                Debug.debug(TAG, "CRD_DecodeMulti returns - " + status);
            }
            // Without a camera the decode always runs at effort 100, whatever the resolution.
            if (isNoCameraMode()) {
                setDecodeEffort(100);
                decodeLock.close();
                if (!multiCodeEnabled) {
                    initMulti(maxCodeCount);
                    status = decodeMulti(0);
                } else {
                    initMulti(maxCodeCount);
                    status = decodeMulti(maxCodeCount);
                }
                decodeLock.open();
            }
            // Decoding may have been stopped while the native call ran. With a camera the result
            // is then dropped and decodingState stays 0, so no new frame is taken until
            // startDecoding sets it to 1.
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
            // Statuses 1 to 899 are result counts handed to processDecodedResults as decN.
            if (status > 0 && status < 900) {
                Debug.verbose(TAG, "Decode successful");
                // successfulDecodeCount is static, so it counts successes across all objects.
                // executionCount is per object.
                successfulDecodeCount++;
                executionCount++;
                Debug.error("ExecutionCount: ", "" + executionCount);
                if (processDecodedResults(buffer, width, height, status)) {
                    capturedFrameCount = 0;
                    if (!isNoCameraMode()) {
                        decodingState = 1;
                        consecutiveFailures = 0;
                    }
                    return;
                }
            } else if (status == 999) {
                // Every error status, 999 included, is only logged with a camera; without one the
                // callback gets a null result, so a caller waiting on its own frame always hears
                // back.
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
                // 0 means nothing was found. Without a camera that is reported as a failure unless
                // either side of the frame is 10, which keeps the warm-up decode of configBuffer
                // quiet.
                if (status == 0) {
                    if (noCameraMode && width != 10 && height != 10) {
                        notifyDecodeFailure();
                    }
                    Debug.verbose(TAG, "SEARCH_COMPLETED");
                } else if (noCameraMode) {
                    notifyDecodeFailure();
                }
            }
            // Setting decodingState back to 1 lets the wrapper copy and post the next frame; this
            // is what keeps decoding to one frame at a time.
            if (!isNoCameraMode()) {
                decodingState = 1;
            }
        }
    }

    /**
     * Decodes one frame held in a byte array.
     */
    public void doDecode(byte[] data, int width, int height, int stride) {
        // A new direct buffer is made for each call; setDecodeProperties rewinds it, so the
        // position left by put does not matter.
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
        // Only works without a camera; with one, or with empty data or a size of 0, null comes
        // back at once.
        if (isNoCameraMode() && instance != null && data != null && data.length > 0) {
            int size = width * height;
            if (size > 0) {
                // The condition holds for the EDK and Expiration types whatever the activation
                // state; of the other two types, only the one ending in UnEnv passes, and only
                // while a license is active.
                if (isLicenseActivated() && licenseType == LicenseType.CD_License_Gemalto_UnEnv
                        || licenseType == LicenseType.CD_License_EDK
                        || licenseType == LicenseType.CD_License_Expiration) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Only the first width times height bytes are decoded, so data beyond the
                    // luminance plane is ignored and the stride equals width. data must hold at
                    // least that many bytes, or put throws.
                    frameBuffer = ByteBuffer.allocateDirect(size);
                    ((Buffer) frameBuffer).rewind();
                    frameBuffer.put(data, 0, size);
                    ((Buffer) frameBuffer).rewind();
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
        // Sent as native property 268 with the next decode.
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
        multiFrameSymbologies.clear();
        multiFrameData.clear();
        barcodeCorners.clear();
        decodeTimes.clear();
        // Multi-frame and multi-code exclude each other: turning multi-frame on turns multi-code
        // off, and setExactlyNBarcodes keeps decodeOnce false while multi-frame is on.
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
        // Turning the region off zeroes both the stored region and the native one at once, since
        // setDecodeProperties stops sending the region while roiEnabled is false.
        roiEnabled = enabled;
        if (!roiEnabled) {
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
        // Without the storage permission on Android 6 and later, capture is switched off whatever
        // type was asked for. Types 1 and 2 turn capture on and 0 turns it off; any other value is
        // stored in decodeModeFlag but leaves imageCaptureEnabled as it was.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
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
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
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
        // true maps to mode 2, saving decoded images, and false to mode 0.
        imageCaptureEnabled = saveImage;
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
        // The old verifier is always freed first and the type stored even when it is None, so None
        // just frees it. Without a camera the sizes are capped at 2560 by 2048 and both grids at
        // 177; with a camera they pass unchanged.
        freeVerifier();
        Debug.error(TAG, "free CRD_InitVerifier Resolution:(" + decoderResolution + ")");

        setVerificationType(verificationType);

        if (verificationType != CD_VerificationType.CD_Verification_None) {
            String strMsg = "";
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
        // Takes effect only while roiEnabled is true, because setDecodeProperties sends it
        // together with the region.
        this.ensureRoi = ensureRoi;
    }

    public void generateDeviceID() {
        // Only the two preference-backed license types log a device id, on the camera thread; with
        // the fixed EDK type this does nothing.
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new DeviceIdGenerator(this));
        }
    }

    public List<int[]> getBarcodeCornersArray() {
        // Returns the live list, which the next successful decode clears and refills; copy it to
        // keep a frame's corners.
        List<int[]> corners = barcodeCorners;
        if (corners != null) {
            return corners;
        }
        return new ArrayList<>();
    }

    public String getCameraAPI() {
        // camera2, camera1 or none, chosen once in the constructor.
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
        // In no-camera mode cameraWrapper is null, so this and the other methods that forward to
        // the wrapper need a camera.
        return cameraWrapper.getCameraPreview();
    }

    public String getConfigStringForDataFormatting() {
        return PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
    }

    public String getConfigStringForDataParsingType(CD_DataParsingType type) {
        // DLParsing and JSONDLParsing share one stored string, so setting a pattern for either
        // replaces the other's.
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
        return dpmTypeFromString(PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DPM",
                dpmTypeName(CD_DPMType.CD_DPM_Disabled)));
    }

    public CD_DataParsingType getCurrentDataParsingType() {
        return dataParsingTypeFromInt(PrefUtil.getStoredSettingsFromPreferencesInt(context,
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
        // Read from preferences rather than from verificationType, so it reflects the last
        // setVerificationType even from an earlier shared object.
        String key = "CDSDK_PERF_VERIFICATION";
        return parseVerificationType(PrefUtil.getStoredSettingsFromPreferencesString(context, key, verificationTypeName(CD_VerificationType.CD_Verification_None)));
    }

    public List<Integer> getDecodeTime() {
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
        int encodedDate = callNativeInt(33, 0);
        // The value is 512 times the years since 1900 plus the day of the year minus 1. So 512 * y
        // + d gives year 1900 + y and day d + 1, and any value below 512 gives year 0, meaning no
        // date.
        int year = encodedDate / 512;
        int dayOfYear = encodedDate % 512 + 1;
        if (year == 0) {
            return null;
        }
        // The Calendar starts at the current time, so fields not set here, such as milliseconds,
        // come from the moment of the call.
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
        // Camera1 sets imageSize from the chosen preview size and Camera2 from the ImageReader
        // size, so it is null until a camera has configured one.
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
        // EDK and Expiration use the static flag; the other types read the LICENSED preference
        // that LicenseActivationTask writes, so their state survives restarts.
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

        // A verifier state of 2 counts as expired without decoding. Otherwise, with an active
        // license, a warm-up decode runs on the calling thread and status 908 means expired.
        if (getVerifierState() == 2) {
            return true;
        }

        return isLicenseActivated() && warmUpDecoder() == 908;
    }

    public boolean isZoomSupported() {
        return cameraWrapper.isZoomSupported();
    }

    public String libraryVersion() {
        return "2.8.1";
    }

    public void loadLicenseFile(String licenseFile) {
        // Only the two preference-backed types read license files; the read and activation run on
        // the camera thread.
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new LicenseFileLoader(this, licenseFile));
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

    /**
     * Each parsing mode keeps its own direct buffer in a field, so the buffer passed to CRD_Set
     * stays reachable from this object after the call returns.
     */
    private ByteBuffer strMatchReplaceBuffer;
    private ByteBuffer dlParsingBuffer;
    private ByteBuffer gs1ParsingBuffer;
    private ByteBuffer isoParsingBuffer;
    private ByteBuffer udiParsingBuffer;
    private ByteBuffer jsonDlParsingBuffer;
    private ByteBuffer dataFormattingBuffer;
    private boolean configured;
    private boolean started;
    private boolean decodeOnce;
    boolean debugMode;
    float focusDistance;
    private String exposureSensitivity;
    Long fixedExposureTime;
    int exposureCompensation;
    private Vibrator vibrator;
    boolean torchOn;

    public void regionOfInterestWidth(int roiWidth) {
        Debug.debug("CDL", "regionOfInterestWidth(" + roiWidth + ")");
        checkNotClosed();
        this.roiWidth = roiWidth;
    }

    public void setAutoFocusAndInterval(boolean autoFocusAndInterval) {
        // Makes every Camera1 decode attempt switch to auto focus and start a focus cycle first,
        // and makes Camera2 schedule a focus reset after each white-balance change.
        this.autoFocusAndInterval = autoFocusAndInterval;
    }

    public void setAutoFocusResetByCount(boolean autoFocusResetByCount) {
        // In Camera1 this takes priority over autoFocusAndInterval. Once consecutiveFailures
        // reaches 20, every further decode attempt refocuses until a successful decode sets it
        // back to 0.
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

        // The name is stored before the native values change, so getCurrentDPMType reflects the
        // request; Disabled only clears the four DPM properties.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeName(dpmType));

        resetVerifierStats();

        // Set a dpm type only apply native api for dpm settings
        switch (dpmType) {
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

            // The pattern is copied into a direct buffer, flipped so position and limit frame its
            // bytes, handed to the native side and then cleared; clear only resets position and
            // limit.
            char[]  arr = pattern.toCharArray();
            ByteBuffer auxBuffer = Utilities.convertArrayToByteBuffer(arr);
            dataFormattingBuffer = ByteBuffer.allocateDirect(auxBuffer.capacity());
            dataFormattingBuffer.put(auxBuffer);
            ((Buffer) dataFormattingBuffer).flip();
            CRD_Set(804, dataFormattingBuffer);
            ((Buffer) dataFormattingBuffer).clear();
        }
    }

    public void setDataParsingProperty(CD_DataParsingType dataParsingType,String pattern){

        // A null or empty pattern is sent as an empty buffer. The mode int and the pattern are
        // both persisted, so getCurrentDataParsingType and getConfigStringForDataParsingType read
        // them back; Disabled resets only the mode and keeps the stored patterns.
        if(TextUtils.isEmpty(pattern)){
            pattern="";
        }

        char[]  arr = pattern.toCharArray();
        ByteBuffer auxBuffer = Utilities.convertArrayToByteBuffer(arr);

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
        // Clearing the last text and time means the next read is reported even when it matches the
        // one before.
        lastBarcode = "";
        lastBarcodeTime = 0;
        duplicateDelay = (delay <= 0) ? 0 : delay;
    }

    public boolean setEDKCustomerID(String customerID) {
        // Only stores the id; it takes effect at the next activation, which passes it as
        // licenseKey.
        if (licenseType == LicenseType.CD_License_EDK && customerID != null && !customerID.trim().isEmpty()) {
            licenseKey = customerID;
            return true;
        }
        return false;
    }


    public void setEncodingCharsetName(String charsetName) {
        Debug.debug("CDL", "setEncodingCharsetName(" + charsetName + ")");
        // HEX is accepted besides charset names that Charset.isSupported knows. Any other name is
        // ignored and the previous one stays.
        if (charsetName.equalsIgnoreCase("HEX")
                || Charset.isSupported(charsetName)) {
            this.charsetName = charsetName;
        }
    }

    public void setExactlyNBarcodes(boolean decodeOnce) {
        this.decodeOnce = decodeOnce;
        if (multiFrameEnabled)//if multiFrame is enabled, decodeOnce is always false
            this.decodeOnce = false;
    }

    public void setExposureCompensation(int value) {
        this.exposureCompensation = value;
        // While the camera is not open the value is also persisted, and Camera1 restores it,
        // clamped to the camera's range, the next time it starts a preview without cameraOpen.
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
            // A null value clears the stored one.
            if (value == null) {
                preferencesEditor.remove("custom_exposure_val");
            } else {
                preferencesEditor.putLong("custom_exposure_val", value);
            }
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
        // 0 or 1 gives 1, 50 gives 50 and 200 gives 128.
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
        // With a camera the region is kept in view coordinates for updateRegionOfInterest to map;
        // without one it is used as given, in frame pixels.
        regionOfInterest = new Rect(left, top, left + width, top + height);
        this.autoFocus = autoFocus;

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
        // The requested state stays in torchOn so Camera1 applies it when its preview next starts;
        // it is sent to the camera now only while the preview runs.
        torchOn = on;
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

    // Camera Variable States
    boolean previewRunning;

    /**
     * Resets the per-minute count, makes sure the preview is started and then lets the wrapper
     * enable decoding, which also starts a decode thread when none is running.
     */
    public synchronized void startDecoding() {
        Debug.debug("CDL", "startDecoding()");

        checkNotClosed();

        decodedCount = 0;
        startCameraPreview();

        cameraWrapper.startDecoding();
    }

    public void stopCameraPreview() {
        Debug.debug("CDL", "stopCameraPreview()");
        checkNotClosed();
        cameraWrapper.stopCameraPreview(stopSynchronously);
    }

    public synchronized void stopDecoding() {
        Debug.debug("CDL", "stopDecoding()");
        decodedCount = 0;

        checkNotClosed();

        cameraWrapper.stopDecoding();
    }

    /**
     * FrameReadyTask runs on this handler's thread, which keeps native decoding off the camera
     * thread that delivers frames.
     */
    private Handler decodeHandler;
    Focus focusMode;
    /**
     * Delay in milliseconds before Camera2's scheduled focus reset.
     */
    int autoFocusDelay;
    /**
     * Open while no camera release is running. Both wrappers close it when a release starts and
     * open it again when it ends, and openCamera waits on it for up to 5 seconds.
     */
    private ConditionVariable cameraClosed;

    private CameraType cameraType;

    /**
     * Camera2 uses this field, not the argument it is given, to choose between a blocking and a
     * background release and preview stop.
     */
    boolean releaseSynchronously;
    float zoomLevel;
    boolean whiteBalanceEnabled;
    String whiteBalanceMode;
    boolean zoomEnabled;
    private HandlerThread cameraThread;

    private int frameWidth;
    private boolean cameraEnable;

    private static boolean nativeLibLoaded = false;
    private boolean surfaceCreated;
    private int decodeCount;
    private boolean initialized;
    private Rect decodeRegion;

    //---------------------------------------------------------------------------------------------

    /**
     * Sets up the shared object: preferences, handlers, the camera wrapper for the camera API the
     * device offers, the native handle and the decode buffers. A device without any camera runs
     * in no-camera mode, where frames are handed in through doDecode and doDecodeForResult.
     */
    private CortexDecoderLibrary(Context context, String cortexLicense) {
        this.context = context;
        preferences = context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        mainHandler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("CDL.ImageCapture");
        handlerThread.start();
        imageCaptureHandler = new Handler(handlerThread.getLooper());
        // Both condition variables start open: no decode is running and no camera is being closed.
        decodeLock = new ConditionVariable(true);
        cameraClosed = new ConditionVariable(true);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = context.getResources().getDisplayMetrics();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        beepPlayer = new BeepPlayer(context);

        multiFrameSymbologies = new ArrayList<>();
        multiFrameData = new LinkedHashSet<>();
        barcodeCorners = new ArrayList<>();
        decodedCache = new HashSet<>();
        decodeTimes = new ArrayList<>();
        charsetName = "UTF-8";
        decodeLimit = 1;
        maxCodeCount = 1;
        decodeTimeLimit = -1;
        cameraType = CameraType.BackFacing;
        focusMode = Focus.Focus_Auto;
        decoderResolution = Resolution.Resolution_1280x720;
        configBuffer = ByteBuffer.allocateDirect(10 * 10);
        // A null or empty license leaves the static licenseKey from an earlier object in place.
        if (cortexLicense != null && !cortexLicense.isEmpty()) {
            licenseKey = cortexLicense;
        }

        // Camera2 is used where the camera service lists a camera, Camera1 where only the old API
        // reports one.
        String[] cameraIds = new String[0];
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                cameraIds = manager.getCameraIdList();
            }
        } catch (CameraAccessException e) {
            Debug.error(TAG, "Camera service not available: " + e);
        }
        if (cameraIds.length > 0) {
            cameraApi = "camera2";
            // Camera2 is built with false, so its preview view is created only when
            // getCameraPreview is first called, and the camera opens when the preview starts.
            cameraWrapper = new Camera2(false);
        } else if (Camera.getNumberOfCameras() > 0) {
            cameraApi = "camera1";
            cameraWrapper = new Camera1();
        } else {
            cameraApi = "none";
        }
        if (cameraWrapper != null) {
            cameraThread = new HandlerThread("CDL.Camera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        // Native setup runs last, after the camera path is known, and also in no-camera mode.
        initNative();
    }

    private static NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = new NativeLib();
        }
        return nativeLib;
    }

    public static int CRD_Set(int property, int value) {
        return getNativeLib().CRD_Set(1, property, value);
    }

    /**
     * true is sent as 1 and false as 0.
     */
    public static int CRD_Set(int property, boolean value) {
        return CRD_Set(property, value ? 1 : 0);
    }

    public static int CRD_Set(int property, ByteBuffer buffer) {
        return getNativeLib().CRD_SetBuffer(1, property, buffer);
    }

    private static int callNativeInt(int property, int index) {
        return getNativeLib().CRD_Get(1, property, index);
    }

    /**
     * Every caller in this class treats results 0 and 2 as an active license.
     */
    private int activateLicenseCode() {
        return getNativeLib().CRD_ActivateLicense(1, licenseKey, licenseKey2);
    }

    private int initVerifier(int verifierWidth, int verifierHeight, int gridInitSize, int gridWarkSize) {
        return getNativeLib().CRD_InitVerifier(1, verifierWidth, verifierHeight, gridInitSize, gridWarkSize);
    }

    // Two hex digits of the configuration policy, e.g. "1f" gives 31.
    private static int parseHexString(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * True only when the constructor found no camera, so the mode is fixed for the life of the
     * object.
     */
    private boolean isNoCameraMode() {
        return cameraWrapper == null;
    }

    private void setDecodeEffort(int effort) {
        CRD_Set(312, effort);
    }

    private void updateDecodeState(int state) {
        decodeState = state;
    }

    /**
     * Reports a frame that gave no result, in no-camera mode, as decoded data without text.
     */
    private void notifyDecodeFailure() {
        if (callback != null) {
            callback.receivedDecodedData(null, SymbologyType.SymbologyType_Undefined);
        }
    }

    private void startDecodeCountTimer() {
        decodedCount = 0;
        decodeStartTime = System.currentTimeMillis();
    }

    private void stopDecodeCountTimer() {
        decodeStartTime = 0;
    }

    private void startDecodeBackgroundThread() {
        // Each call starts a new thread; the wrappers call it only when decodeHandler is null.
        HandlerThread decodeThread = new HandlerThread("CDL.Decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    /**
     * Ends the decode thread; the next startDecoding starts a new one.
     */
    private void releaseHandlers() {
        if (decodeHandler != null) {
            decodeHandler.getLooper().quitSafely();
            decodeHandler = null;
        }
    }

    private void releaseSurface() {
        surfaceHolder = null;
        surfaceCreated = false;
    }

    private void resetDecoderState() {
        decodingEnabled = false;
        decodingState = 0;
        decodeState = 0;
        previewRequested = false;
        previewRunning = false;
    }

    /**
     * Plays the scan beep and vibrates, each when it is enabled.
     */
    private void playBeep() {
        if (beepEnabled && beepPlayer != null) {
            beepPlayer.play();
        }
        if (vibrateEnabled && vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Turns an 8-bit luminance frame into a grey bitmap.
     */
    private Bitmap bufferToBitmap(ByteBuffer buffer, int width, int height, long decodeTime) {
        // Reads width times height bytes from the start, so Camera2 frames, which carry chroma
        // after the luminance plane, are drawn from their first plane only. Each byte g becomes an
        // opaque grey pixel 0xffgggggg, so 0x80 gives 0xff808080.
        int[] pixels = new int[width * height];
        ((Buffer) buffer).rewind();
        for (int i = 0; i < pixels.length; i++) {
            int gray = buffer.get() & 0xff;
            pixels[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
        }
        ((Buffer) buffer).rewind();
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the decode region and the decoded text with its symbology and decode time onto the
     * frame, for the debug image.
     */
    private Bitmap renderBitmapWithRoi(ByteBuffer buffer, int width, int height, long decodeTime, String barcode, String symbology) {
        // copy makes a mutable bitmap, since createBitmap from a pixel array returns an immutable
        // one that Canvas cannot draw on.
        Bitmap bitmap = bufferToBitmap(buffer, width, height, decodeTime).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawRect(getDecodeRegion(), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(24);
        canvas.drawText(symbology + ": " + barcode + " (" + decodeTime + " ms)", 10, 30, paint);
        return bitmap;
    }

    private void saveFirstCapturedImage() {
        saveImage("First Image", firstCapturedImage);
    }

    private void captureCurrentImage() {
        if (imageCaptureEnabled) {
            saveImage("Scanned Image", lastCapturedImage);
        }
    }

    private void saveImage(String kind, Bitmap bitmap) {
        // Read once: closeSharedObject may clear the field while a decode is finishing.
        Handler handler = imageCaptureHandler;
        if (bitmap != null && handler != null) {
            CharSequence fileTime = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
            String fileName = String.format(Locale.getDefault(), "%s-%d-%s", fileTime, Utilities.nonce++, kind);
            handler.post(new CurrentImageTask(this, fileName, bitmap));
        }
    }

    /**
     * Decodes one frame in no-camera mode and builds its result.
     */
    private Result decodeForResult(ByteBuffer buffer, int width, int height, int stride, long startTime) {
        // Same native sequence as the no-camera branch of doDecode, but it returns the Result
        // instead of using the callback and skips the duplicate and multi-frame handling of
        // processDecodedResults.
        setDecodeProperties(buffer, width, height, stride);
        setDecodeEffort(100);
        decodeLock.close();
        initMulti(maxCodeCount);
        int status = decodeMulti(multiCodeEnabled ? maxCodeCount : 0);
        decodeLock.open();
        lastStatusCode = status;
        Debug.verbose(TAG, "Decode time " + (System.currentTimeMillis() - startTime) + " ms");
        return status > 0 && status < 900 ? buildResult(status) : null;
    }

    /**
     * The torch is switched only on a camera that has one; the state it is in is returned.
     */
    public boolean enableCameraTorch(boolean enabled) {
        // Without a torch the stored state comes back unchanged, which tells the caller the
        // request had no effect.
        if (hasTorch()) {
            setTorch(enabled);
            torchEnabled = enabled;
        }
        return torchEnabled;
    }

    public boolean getCameraTorchEnabled() {
        return torchEnabled;
    }

    // Camera1 Deprecated
    @SuppressWarnings("deprecation")
    class Camera1 implements CameraWrapper, Camera.PreviewCallback {
        /**
         * Guards parameter changes, opening, preview stop, release and frame handling so they do
         * not interleave across the camera, main and calling threads.
         */
        private final Object cameraLock = new Object();
        private int cameraId;
        private Camera camera;
        private List<String> flashModes;
        /**
         * Null until openCameraSynchronous fills it and again after a camera type change;
         * hasFocusMode opens the camera to fill it.
         */
        private List<String> focusModes = null;

        // Should be allocated each time the preview size changes.
        private byte[] grayBuffer;
        /**
         * Direct copy of the luminance plane that FrameReadyTask hands to doDecode. It is written
         * only while decodingState is 1, so the frame being decoded is never overwritten.
         */
        ByteBuffer grayByteBuffer;

        /**
         * True from a started autoFocus call until its callback; stopCameraPreview cancels auto
         * focus only while it is set.
         */
        boolean autoFocusActive = false;
        /**
         * How far CameraPreview shifted itself to stay centred, in view pixels, as the negated
         * translation.
         */
        int offsetX = 0;
        int offsetY = 0;

        Runnable onFocusDone = new FocusDoneTask(this);

        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackTask(this);

        CameraPreview preview;

        private Camera1() {}

        private void allocateBuffers(int w, int h) {
            // Buffers are only reallocated when the frame size changes, so a steady preview reuses
            // them. The first w*h bytes of an NV21 frame are its luminance plane, which is all
            // that gets copied.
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
        private boolean hasFocusMode(String mode) {
            // Opening the camera fills focusModes; if that fails, or the list is still null, false
            // comes back, the latter through the caught exception.
            try {
                if (focusModes == null) {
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
            // ois-supported and ois are vendor keys outside the standard parameters; a missing key
            // throws inside the try and is logged.
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.get("ois-supported").equals("true")) {
                    if (enable) {
                        params.set("ois", "still");
                    } else {
                        params.set("ois", 0); // "off"
                    }
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setOIS(" + enable + "): " + e );
            }
        }

        /**
         * When true, stopCameraPreview also releases the camera. A few listed models on some
         * Android versions return false; every other device returns true.
         */
        private boolean needsPreviewWorkaround() {
            if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            } else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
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
        private boolean setFocusMode(String mode) {
            // The mode is set and an auto-focus cycle started under cameraLock; startAutoFocus
            // only triggers while the mode is auto and the preview runs.
            try {
                synchronized (cameraLock) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(mode);
                    camera.setParameters(params);
                    startAutoFocus();
                }
                return true;
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setFocusMode(" + mode + "): " + e );
                return false;
            }
        }

        // Get focus mode
        private String getFocusMode() {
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

        // Opens the first camera facing the configured direction and applies the default
        // configuration.
        final boolean openCameraSynchronous() {
            Debug.debug("CDL.Camera1", "openCameraSynchronous()");
            synchronized (cameraLock) {
                int numCameras = Camera.getNumberOfCameras();
                boolean result = false;

                // The loop stops once a camera facing the requested direction is open. A failure
                // in one iteration is logged and the loop goes on to the next camera.
                for (int i = 0; i < numCameras && camera == null; ++i) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    // Skip cameras that do not match the desired direction.

                    if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType != CameraType.BackFacing)
                            || (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType != CameraType.FrontFacing)) {
                        continue;
                    }

                    Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
                    try {
                        // The permission check throws inside the try, so a missing permission is
                        // logged for each matching camera and the method returns false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

                            // Devices for which DeviceInfo.setCallbackInOpen is true get the
                            // preview callback at open and lose it at release; other devices get
                            // it in startCameraPreview and lose it when the preview stops.
                            if(DeviceInfo.setCallbackInOpen()) {
                                Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                                camera.setPreviewCallback(this);
                            }

                            // With a camera now open, setDecoderResolution picks the preview size,
                            // and the layout is redone on the main thread to fit it.
                            setDecoderResolution(decoderResolution);

                            mainHandler.post(new PreviewSizeUpdater(this));

                            setCenterFocus();
                            setCenterMetering();
                            if (DeviceInfo.isGalaxyS6_S7_S8_S9()) {
                                setGalaxyParameters();
                            } else {
                                setEis(true);  // If supported.
                            }
                        } else {
                            Debug.error("CDL.Camera1", "Could not open camera!");
                            // A null return from Camera.open ends the whole search with false.
                            return false;
                        }
                    } catch (Exception e) {
                        Debug.error("CDL.Camera1", "Camera.open(): " + e);
                    }
                }

                // The result is based on whether a camera is held. A camera that opened
                // therefore still counts when its configuration throws.
                if (camera != null) {
                    result = true;
                }
                return result;
            }
        }

        // Set focus rectangle to center of screen
        private void setCenterFocus() {
            // Camera1 areas use a grid from -1000 to 1000 across the field of view, so -250..250
            // covers the central quarter of the width and of the height.
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            Rect rect = new Rect(-250, -250, 250, 250);
            focusAreas.add(new Camera.Area(rect, 1));

            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(focusAreas);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setCenterFocus(): " + e);
            }
        }

        // Set metering rectangle to center of screen
        private void setCenterMetering() {
            // The same central area as setCenterFocus, applied to metering when the camera allows
            // any metering area.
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
        private void setGalaxyParameters() {
            try {
                // Each vendor key is changed only when its list of values exists and it is not
                // already at the wanted value.
                Camera.Parameters params = camera.getParameters();
                // Turn on phase detect AF.
                if (params.get("phase-af-values") != null) {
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
                // setEis, setOis and setZsl each fetch and commit their own Parameters, so the
                // local params is committed before them and does not undo their settings.
                camera.setParameters(params);
                setEis(false);  // If supported.

                // OIS stays off on the Galaxy S7 only.
                setOis(!galaxyS7);  // If supported.

                setZsl(true);  // If supported.
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in setGalaxyParameters(): " + e);
            }
        }

        // Initiate auto-focus cycle from prefetched autoFocusCallback.
        final void startAutoFocus() {
            // Only auto mode with a running preview gets an autoFocus call; continuous modes focus
            // by themselves and are skipped.
            Debug.debug("CDL.Camera1", "startAutoFocus() mCamera=" + camera + " mFocusMode=" + focusMode + " mPreviewStarted=" + previewRunning);

            // Start auto-focus.
            if (camera != null && "auto".equals(getFocusMode()) && previewRunning) {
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

        final void stopCameraPreviewSynchronous() {
            Debug.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
            try {
                synchronized (cameraLock) {
                    if (camera == null) {
                        Debug.error("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                        return;
                    }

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

        void releaseCameraSynchronous() {
            Debug.debug("CDL.Camera1", "releaseCameraSynchronous()");
            try {
                // The preview stops first; the camera is then released under cameraLock, and
                // cameraClosed is opened again once the camera is released or found already gone.
                stopCameraPreviewSynchronous();

                synchronized (cameraLock) {
                    if (camera == null) {
                        Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                        cameraClosed.open();
                        return;
                    }
                    cameraClosed.close();

                    if(DeviceInfo.setCallbackInOpen()) {
                        Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }
                    Debug.debug("CDL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;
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
            // The preview size is read from the camera for every frame, so a resolution change
            // takes effect on the next frame.
            Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            final int w = cameraSize.width, h = cameraSize.height;
            allocateBuffers(w, h);

            // If a decode was requested, copy the luminance plane of the frame for decoding
            if (decodingState == 1) {

               // direct byte buffer data copying
                grayByteBuffer.rewind();
                grayByteBuffer.put(data, 0, w*h);
                grayByteBuffer.rewind();
            }

            long afterTime = System.currentTimeMillis();
            Debug.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (afterTime - beforeTime) + " ms");

            if (!CortexDecoderLibrary.this.decodingEnabled) {
                Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            // Clearing decodingState before posting keeps later frames from being copied or posted
            // until doDecode sets it back to 1 after this one.
            if (decodingState == 1) {
                decodingState = 0;

                // Depending on configuration, force a focus before every decode attempt, or just
                // after several failures.
                if (autoFocusResetByCount) {
                    // Keep count of consecutive times we come through here. Do a refocus if count reached.
                    if (consecutiveFailures >= 20) {
                        setFocusMode("auto");
                        onFocusDone.run();
                    }
                    consecutiveFailures++;
                } else if (autoFocusAndInterval) {
                    // Reset auto focus before each decode attempt.
                    setFocusMode("auto");
                    onFocusDone.run();
                }
                decodeHandler.post(new FrameReadyTask(this, w, h));
            }
        }

        @Override
        public View getCameraPreview() {
            // Made once; its constructor registers the surface callbacks that start and stop the
            // preview.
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
            return getFocusMode();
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
            // A back camera with sensor orientation 90 on a display turned 90 gives (360 + 90 -
            // 90) % 360 = 0. A front camera with orientation 270 at rotation 0 gives (360 - 270) %
            // 360 = 90, the mirrored case.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientationWrtCamera =  (360 - ((cameraInfo.orientation + displayOrientationWrtDevice) % 360)) % 360;
            } else {
                displayOrientationWrtCamera = (360 + cameraInfo.orientation - displayOrientationWrtDevice) % 360;
            }
            return displayOrientationWrtCamera;
        }

        @Override
        public int[] getExposureCompensationRange() {
            // Both bounds are counted in steps of getExposureStep; null comes back when the
            // parameters cannot be read.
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
            // The result is in EV: index 2 with a step of 1/3 gives about 0.67.
            try {
                Camera.Parameters params = camera.getParameters();
                int exposureCompensation = params.getExposureCompensation();
                float exposureCompensationStep = params.getExposureCompensationStep();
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
                // The zoom factor of the highest zoom step; the camera gives ratios in hundredths.
                return params.getZoomRatios().get(params.getMaxZoom()) / 100f;
            } catch (Exception e) {
                Debug.error("CDL.Camera1", "Error in getting Max Zoom: " + e);
            }
            return -1.0f;
        }

        @Override
        public Size getPreviewSize() {
            // Opens the camera if needed, so a layout pass calling this can open the camera.
            if (!openCamera()) return null;
            try {
                Camera.Parameters params = camera.getParameters();
                Camera.Size cameraSize = params.getPreviewSize();
                return new Size(cameraSize.width, cameraSize.height);
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        public ArrayList<String> getSensitivityBoost() {
            // iso-values is a vendor key holding a comma-separated list. An empty list means the
            // key is absent or empty; null means the parameters could not be read.
            try{
                Camera.Parameters params = camera.getParameters();
                String isoValues = params.get("iso-values");
                if(isoValues == null || isoValues.equals("")){
                    return new ArrayList<>();
                }
                else{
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
                Debug.error("CDL.Camera1", "Could not retrieve the list of Camera1 preview sizes supported: " + e);
            }
            return nPreviewSize;
        }

        @Override
        public String[] getSupportedWhiteBalance() {
            try{
                Camera.Parameters params = camera.getParameters();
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
                    // The camera gives each zoom step's ratio in hundredths: 150 is a factor of 1.5.
                    ratios[index] = ratioList.get(index) / 100f;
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
            // flashModes is filled on open; opening here lets the check work before the preview
            // starts, and a camera reporting no flash modes gives false.
            if (flashModes == null) {
                if (!openCamera()) return false;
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

        @Override
        public boolean isFocusModeSupported(Focus focusMode) {
            switch (focusMode) {
                // Auto counts as supported when any of three modes exists: continuous picture,
                // continuous video or plain auto.
                case Focus_Auto: return
                    hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                        hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
                        hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                case Focus_Fix: return hasFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                default: return false;
            }
        }

        @Override
        public void onPreviewFrame(byte[] bytes, android.hardware.Camera c) {
            Debug.verbose("CDL.Camera1", "onPreviewFrame()");
            // this method is called on the main thread if the camera is open on the main thread
            if(c != this.camera) {
                Debug.error("CDL.Camera1", "Got preview frame for wrong camera!");
                return;
            }
            if(!decodingEnabled) {
                Debug.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
                return;
            }
            try {
                // Frame handling runs under cameraLock so it cannot overlap a preview stop or
                // release that would null the camera.
                synchronized (cameraLock) {
                    onPreviewFrame2(bytes);
                }
            }
            catch(Exception e) {
                Debug.error("CDL.Camera1", "Error in onPreviewFrame:", e);
            }
        }

        @Override
        public boolean isZoomSupported() {
            try{
                return camera.getParameters().isZoomSupported();
            }
            catch(Exception e) {
                Debug.error("CDL.Camera1","Error in checking if Zoom is Supported: "+e);
                return false;
            }
        }

        @Override
        public synchronized boolean openCamera() {
            Debug.debug("CDL.Camera1", "openCamera()");

            if (!cameraClosed.block(5000)) {
                // This should never happen
                Debug.error("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
            }

            if(camera != null) {
                return true;
            }

            // On the camera thread itself the camera is opened directly, since posting to this
            // same thread and waiting would block the thread the task needs.
            if(Thread.currentThread() == cameraThread) {
                Debug.warn("CDL.Camera1", "openCamera() called on background thread!");
                return openCameraSynchronous();
            }
            else {
                CountDownLatch latch = new CountDownLatch(1);
                final boolean[] result = new boolean[1];
                postToBackground(new OpenCameraTask(this, result, latch));
                Debug.debug("CDL.Camera1", "Waiting for camera to open...");
                // wait for camera to open
                try {
                    // Waits up to 5 seconds. A timeout returns whatever result holds, which is
                    // false unless the task finished, and the camera must also be set.
                    latch.await(5000, TimeUnit.MILLISECONDS);
                    return result[0] && camera != null;
                } catch (InterruptedException e) {
                    Debug.error("CDL.Camera1", "Timeout waiting for camera to open");
                    return false;
                }
            }
        }

        @Override
        public void releaseCamera(boolean synchronous) {
            Debug.debug("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
            // With no camera there is nothing to release, so cameraClosed is just opened to let a
            // waiting openCamera proceed.
            if (camera == null) {
                Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                cameraClosed.open();
                return;
            }
            // block(1) waits at most a millisecond to see whether another release is still
            // running; if so, this call does nothing.
            if (!cameraClosed.block(1)) {
                Debug.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            cameraClosed.close();
            if(synchronous) {
                releaseCameraSynchronous();
            }
            else {
                postToBackground(new ReleaseCameraAsyncTask(this));
            }
        }
        
        // Starts the preview that was requested before its surface existed.
        private void resumePreviewIfNeeded() {
            if (previewRequested && !previewRunning) {
                startCameraPreview();
            }
        }

        // Surface view that displays the camera preview
        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
            /**
             * The holder is stored in the shared surfaceHolder field, which startCameraPreview
             * hands to the camera once surfaceCreated is true.
             */
            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
                // Install a SurfaceHolder.Callback so we get notified when the
                // underlying surface is created and destroyed.
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                // The platform ignores this type on current Android and sets it itself.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Debug.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                final int rawWidth = getMeasuredWidth();
                final int rawHeight = getMeasuredHeight();

                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: "+rawWidth + " x " + rawHeight);

                int targetWidth, targetHeight;

                Size imageSize = cameraWrapper.getPreviewSize();

                if (imageSize != null) {

                    targetWidth = imageSize.width;
                    targetHeight = imageSize.height;
                    int orientation = getDisplayOrientationWrtCamera();
                    if (orientation == 90 || orientation == 270) {
                        int temp = targetWidth;
                        targetWidth = targetHeight;
                        targetHeight = temp;
                    }

                    Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: "+targetWidth + " x " + targetHeight);

                    // Calculate the correct height or width to preserve the aspect ratio of the
                    // camera image
                    int finalWidth, finalHeight;
                    // The view is grown, never shrunk, so the image covers the whole layout area
                    // with its aspect kept. For a raw size of 1080 x 2000 and a target of 720 x
                    // 1280, 1080*1280 = 1382400 is below 2000*720 = 1440000, so the width becomes
                    // 2000*720/1280 = 1125 and the height stays 2000.
                    if (rawWidth * targetHeight < rawHeight * targetWidth) {
                        finalWidth = rawHeight * targetWidth / targetHeight;
                        finalHeight = rawHeight;
                    } else {
                        finalWidth = rawWidth;
                        finalHeight = rawWidth * targetHeight / targetWidth;
                    }

                    setMeasuredDimension(finalWidth, finalHeight);
                    Debug.debug("CDL.CameraPreview", "onMeasure: window final size: "+finalWidth + " x " + finalHeight);

                    // A negative delta shifts the oversized view back so it stays centred. For
                    // example, finalWidth = 1200 with a raw width of 1080 gives delta_x = -60.
                    float delta_x = (float)(rawWidth-finalWidth) / 2;
                    float delta_y = (float)(rawHeight-finalHeight) / 2;

                    offsetX = (int)-delta_x;
                    offsetY = (int)-delta_y;

                    Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", delta_x, delta_y));

                    setTranslationX(delta_x);
                    setTranslationY(delta_y);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
                Debug.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", "
                        + height + ")");

                // Only the display orientation is refreshed; with no camera the call throws inside
                // the try and is logged.
                int orientation = getDisplayOrientationWrtCamera();
                try {
                    camera.setDisplayOrientation(orientation);
                }
                catch (Exception e) {
                    Debug.error("CDL.CameraPreview","setDisplayOrientation() is called on a null Camera1 object");
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceholder) {
                Debug.debug("CDL.CameraPreview", "surfaceCreated()");
                surfaceCreated = true;
                resumePreviewIfNeeded();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
                // The preview stops with the surface; surfaceCreated then lets a later start wait
                // until a new surface exists.
                surfaceCreated = false;
                stopCameraPreview(CortexDecoderLibrary.this.stopSynchronously);
            }
        }

        @Override
        public boolean setCameraType(CameraType cameraType) {
            if(!isCameraTypeSupported(cameraType))  //Check hardware availability
                return false;

            if(CortexDecoderLibrary.this.cameraType != cameraType) {

                // Decoding and preview states are saved before the camera closes so they can be
                // restored on the new one; with no camera open only the type changes, and the next
                // open uses it.
                boolean decodingWasEnabled = decodingEnabled;
                boolean previewWasEnabled = previewRequested || previewRunning;
                boolean isCameraOpen = camera != null;

                if(isCameraOpen) {
                    stopDecoding();
                    stopCameraPreview(true);
                    releaseCamera(true);
                }
                CortexDecoderLibrary.this.cameraType = cameraType;
                // The cached mode lists belong to the old camera, so they are cleared and filled
                // again on the next open.
                flashModes = null;
                focusModes = null;
                if(isCameraOpen) {
                    if(!openCamera()) {
                        return false;
                    }
                    if(previewWasEnabled) {
                        startCameraPreview();
                    }

                    if(decodingWasEnabled) {
                        startDecoding();
                    }
                }
            }
            else {
                CortexDecoderLibrary.this.cameraType = cameraType;
            }
            return true;
        }

        @Override
        public void setCameraZoom(boolean isZoomSelected, float zoomValue) {
            if(!isZoomSelected) {
                zoomEnabled = false;
                // Zoom off takes a zoomed camera back to its first zoom step.
                try {
                    android.hardware.Camera.Parameters p = camera.getParameters();
                    if (p.getZoom() != 0) {
                        p.setZoom(0);
                        camera.setParameters(p);
                    }
                }
                catch(Exception e) {
                    Debug.error("CDL.Camera1","Error in setting Camera Zoom: "+e);
                }
                return;
            }
            
            try{
                zoomEnabled = true;
                android.hardware.Camera.Parameters p = camera.getParameters();
                // The zoom factor sets the highest zoom step whose ratio does not exceed it, so a
                // factor of 2.7 with ratios 1.0, 2.0 and 3.0 sets step 1.
                List<Integer> ratios = p.getZoomRatios();
                int mZoom=0;
                while(mZoom<p.getMaxZoom() && ratios.get(mZoom+1)<=zoomValue*100) mZoom++;
                
                zoomLevel=zoomValue;
                // The zoom level is stored even when it is out of range, so a later
                // startCameraPreview retries it. Only factors from 0 to getMaxZoom() are sent to
                // the camera.
                if(zoomValue<=ratios.get(p.getMaxZoom()) / 100f && zoomValue>=0){
                    p.setZoom(mZoom);
                    camera.setParameters(p);
                }
            }
            catch(Exception e) {
                Debug.error("CDL.Camera1","Error in setting Camera Zoom: "+e);
            }
        }

        @Override
        public void setDecoderResolution(Resolution res) {
            Debug.debug("CDL.Camera1", "setDecoderResolution("+res+")");

            // The resolution is stored even without a camera; openCameraSynchronous applies it on
            // open.
            decoderResolution = res;

            if(camera == null) {
                return;
            }

            try {

                Size imageSize = Utilities.resolutionToSize(res);
                Size bestSize = Utilities.getClosestPreviewSize(camera, imageSize.width, imageSize.height);

                // With no size to pick, the requested size is still recorded as previewWidth and
                // previewHeight, but the camera keeps its own preview size.
                if (bestSize == null) {
                    Debug.debug("CDL.Camera1","Could not retreive best size in setDecoderResolution");
                    previewWidth = imageSize.width;
                    previewHeight = imageSize.height;
                    return;
                }

                previewWidth = bestSize.width;
                previewHeight = bestSize.height;

                android.hardware.Camera.Parameters p = camera.getParameters();

                Debug.debug("CDL.Camera1","p.setPreviewSize("+bestSize.width+", "+bestSize.height+")");
                p.setPreviewSize(bestSize.width, bestSize.height);
                CortexDecoderLibrary.this.imageSize = bestSize;
                camera.setParameters(p);

                // The picture size is set separately, so a camera that rejects it still keeps the
                // new preview size.
                try {
                    p.setPictureSize(bestSize.width, bestSize.height);
                    camera.setParameters(p);
                } catch (Exception e) {
                    Debug.error("CDL.Camera1","Could not set picture size to match preview size: "+e);
                }

            } catch (Exception e) {
                Debug.error("CDL.Camera1", "setDecoderResolution("+res+"):"+e);
            }
        }

        @Override
        public void setExposureCompensation() {
            try{
                android.hardware.Camera.Parameters p = camera.getParameters();

                int minExposure = p.getMinExposureCompensation();
                int maxExposure = p.getMaxExposureCompensation();
                float step = p.getExposureCompensationStep();

                // A range of 0..0 or a step of 0 or less means the camera offers no compensation,
                // so nothing is set.
                if((maxExposure == 0 && minExposure == 0) || step <= 0){
                    return;
                }
                p.setExposureCompensation(exposureCompensation);
                camera.setParameters(p);
            }
            catch(Exception e){
                Debug.error("CDL.Camera1","Error in setExposureCompensation(): "+e);
            }
        }

        @Override
        public void setFixedExposureTime() {
            //Fixed exposure time is not supported by this camera implementation.
        }

        @Override
        public boolean isFixedExposureModeSupported() {
            //Fixed exposure mode is not supported by this camera implementation.
            return false;
        }

        @Override
        public boolean setFocus(Focus focusMode) {
            Debug.debug("CDL.Camera1","cameraV1 setFocus("+focusMode+")");
            if (!cameraWrapper.openCamera())
                return false;

            try {
                // With autoFocusAndInterval, plain auto focus is used whatever was requested, and
                // onPreviewFrame2 then starts focus cycles before decode attempts; focusMode still
                // records the request.
                if(autoFocusAndInterval) {
                    Debug.debug("CDL.Camera1","setFocusMode(FOCUS_MODE_AUTO)");
                    setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                    CortexDecoderLibrary.this.focusMode = focusMode;
                    return true;
                }
                else {

                    switch (focusMode) {

                        case Focus_Auto:
                            // Continuous-picture focus is tried before continuous-video. A mode
                            // that cannot be set returns false.
                            if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                if (setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    CortexDecoderLibrary.this.focusMode = focusMode;
                                    return true;
                                }
                            }

                            if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                                if (setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                    CortexDecoderLibrary.this.focusMode = focusMode;
                                    return true;
                                }
                            }
                            break;
                        case Focus_Fix:
                            if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)
                                    && setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
                                CortexDecoderLibrary.this.focusMode = focusMode;
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                } //Else

            }
            catch(Exception e) {
                Debug.error("CDL.Camera1", "setFocus: " + e);
            }
            return false;
        }

        @Override
        public void setFocusDistance() {
            //Focus distance is not supported by this camera implementation.
        }

        @Override
        public void setSensitivityBoost() {
            //Setting Sensitivity Boost(ISO)
            try
            {
                android.hardware.Camera.Parameters p = camera.getParameters();
                
                // iso is a vendor key set to the string as given; a value the camera rejects makes
                // setParameters throw, which is logged.
                p.set("iso", exposureSensitivity);
                camera.setParameters(p);
            }
            catch(Exception e){
                Debug.error("CDL.Camera1","Error in setting Sensitivity Boost(ISO): "+e);
            }
        }

        @Override
        public void setTorch(boolean enabled) {

            Debug.debug("CDL.Camera1","setTorch("+enabled+")");

            if (camera == null) {
                return;
            }
            try {
                android.hardware.Camera.Parameters p = camera.getParameters();
                if (enabled) {
                    Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
                    p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(p);
            }
            catch (RuntimeException e) {
                //Flash mode is not supported
                Debug.error("CDL.Camera1","Could not set flash mode to "+enabled+":"+e);
            }
        }

        //White Balance!
        @Override
        public void setWhiteBalance(boolean enabled, String mode) {

            android.hardware.Camera.Parameters p;
            try {
                 p = camera.getParameters();
                if (p != null) {
                    // Disabling only clears the flag; the camera's white-balance mode is not
                    // changed back.
                    if (enabled) {
                        p.setWhiteBalance(mode);
                        camera.setParameters(p);
                        whiteBalanceEnabled = true;
                        CortexDecoderLibrary.this.whiteBalanceMode = mode;		
                    }
                    else whiteBalanceEnabled = false;
                }
            } catch (Exception e) 
            {
                Debug.error("CDL.Camera1","Could not set White Balance mode to "+mode+":"+e);
            }
        }

        @Override
        public void startCameraPreview() {
            Debug.debug("CDL.Camera1", "startCameraPreview()");

            // Recorded first so surfaceCreated can start the preview later when the surface does
            // not exist yet.
            previewRequested = true;

            if(previewRunning) {
                Debug.debug("CDL.Camera1", "startCameraPreview() preview already started");
                return;
            }

            try {

                if (!openCamera())
                    return;

                synchronized (cameraLock) {

                    Debug.debug("CDL.Camera1","mHolder "+surfaceHolder);
                    Debug.debug("CDL.Camera1", "mSurfaceCreated " + surfaceCreated);
                    // The display is attached only when the surface exists; without it,
                    // orientation and zoom are still set, but startPreview waits for
                    // surfaceCreated.
                    if (surfaceHolder != null && surfaceCreated) {
                        Debug.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                        camera.setPreviewDisplay(surfaceHolder);
                    }
                    int displayOrientation = getDisplayOrientationWrtCamera();
                    Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + displayOrientation + ")");
                    camera.setDisplayOrientation(displayOrientation);

                    Debug.info("Camera Running", "Camera1");
                    // Zoom, then torch, focus and white balance are applied again from the stored
                    // fields, so settings made while the camera was closed or before a reopen take
                    // effect.
                    setCameraZoom(zoomEnabled, zoomLevel);
                    if(surfaceCreated) {
                        Debug.debug("CDL.Camera1", "mCamera.startPreview()");
                        camera.startPreview();
                        previewRunning = true;
                        setTorch(torchOn);
                        setFocus(focusMode);
                        setWhiteBalance(whiteBalanceEnabled, whiteBalanceMode);
                        // The stored compensation is clamped to the camera's range: a stored 10
                        // with a range of -4..4 becomes 4.
                        if(!cameraOpen) {
                            exposureCompensation = preferences.getInt("custom_exposure_comp_val", 0);
                            if (exposureCompensation >= getExposureCompensationRange()[1]) {
                                exposureCompensation = getExposureCompensationRange()[1];
                            } else if (exposureCompensation <= getExposureCompensationRange()[0]) {
                                exposureCompensation = getExposureCompensationRange()[0];

                            }
                            setExposureCompensation();
                        }
                    }

                    if (!DeviceInfo.setCallbackInOpen()) {
                        Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                        camera.setPreviewCallback(this);
                    }
                }

            } catch (Exception e) {
                Debug.error("CDL.Camera1", "startCameraPreview: " + e);
            }

        }

        @Override
        public void startDecoding() {

            decodingEnabled = true;
            decodingState = 1;

            if(decodeHandler == null) {
                startDecodeBackgroundThread();
            }
        }

        @Override
        public void stopCameraPreview(boolean synchronous) {
            Debug.debug("CDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");

            previewRequested = false;

            if(camera == null || !previewRunning) {
                Debug.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
                return;
            }

            // The torch is switched off and previewRunning cleared before the stop, so
            // startAutoFocus no longer triggers on this preview.
            setTorch(false);
            previewRunning = false;
            
            if (autoFocusActive) {
                camera.cancelAutoFocus();
                Debug.debug("CDL.Camera1", "cancelled auto focus");
            }

            try {
                if (synchronous) {
                    stopCameraPreviewSynchronous();
                } else {
                    postToBackground(new StopPreviewTask(this));
                }

            } catch (Exception e) {
                Debug.error("CDL.Camera1","Error in stopCameraPreview(): "+e);
            }
            // On most devices the camera is also released after the preview stops, using the same
            // blocking choice.
            if(needsPreviewWorkaround()) {
                releaseCamera(synchronous);
            }
        }

        @Override
        public void stopDecoding() {

            // Pending FrameReadyTasks are removed before the decode thread quits, so a frame
            // posted just before is not decoded. A decode already inside native code runs to its
            // end, and doDecode then drops its result.
            decodingState = 0;
            decodingEnabled = false;

            if(decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
            }

            releaseHandlers();
        }
    }

    /*
    Responsible for managing the camera video output stream
    */
    class Camera2 implements CameraWrapper {

        private CameraManager cameraManager;
        private CameraCharacteristics characteristics;
        CameraDevice cameraDevice;

        /*
        Camera state change listener
        */
        private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);

        private ImageReader imageReader;
        Size previewSize;
        Size pictureSize;
        CameraCaptureSession captureSession;

        CaptureRequest.Builder requestBuilder;
        /**
         * Replaced before each open and counted down by CameraStateCallback on open, disconnect or
         * error, so openCamera waits for whichever comes first.
         */
        CountDownLatch openLatch = new CountDownLatch(1);

        TextureView cameraPreview; // Used to display camera preview

        /**
         * Direct copy of the latest frame bytes for FrameReadyTask; reallocated when the frame
         * byte count changes.
         */
        ByteBuffer frameBuffer;
        /**
         * Guards closing and clearing imageReader.
         */
        final Object imageLock = new Object();
        private byte[] frameBytes;
        /**
         * Receives the frames produced by the ImageReader
         */
        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableListener(this);
        CameraCaptureSession.CaptureCallback captureCallback = new FocusCaptureCallback(this);
        Runnable autoFocusResetTask = new AutoFocusResetTask(this);

        /**
         * lightWeight true builds the preview and opens the camera at once; the library passes
         * false.
         */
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
            // 1 / d gives metres, divided by 0.0254 metres per inch: 10 diopters is 0.1 m, about
            // 3.94 inches.
            return 1.0 / d / 0.0254;
        }

        /**
         * Convert inches to diopters
         *
         * @param inches
         * @return diopters
         */
        private float inchesToDiopter(double inches) {
            // The inverse: 4 inches is 0.1016 m, about 9.84 diopters.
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
                // Camera2 reports this in diopters, with 0 for a fixed-focus lens; a missing key
                // unboxes null and lands in the catch.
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

            // Each size is scored by the sum of its width and height differences. For a 1280 x 720
            // target, 1280 x 960 scores 240, 1920 x 1080 scores 1000 and 1280 x 720 scores 0. Only
            // a strictly smaller score replaces the best, so ties keep the size listed first.
            for (android.util.Size size : availableSizes) {
                // Optimize to minimize any differences for width or height
                double diff = Math.abs(size.getHeight() - height) + Math.abs(size.getWidth() - width);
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

            // The ratio is height over width and expected to be at most 1; a larger one is
            // inverted so portrait ratios work too.
            if (targetRatio > 1.0) {
                Debug.error("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                targetRatio = 1.0 / targetRatio;
            }
            int pictureArea = pictureSize.width * pictureSize.height;
            // The target keeps the picture's area at the given ratio: 1280 x 720 with ratio 0.5625
            // has area 921600, giving a height of sqrt(518400) = 720 and a width of 720 / 0.5625 =
            // 1280.
            int targetHeight = (int) Math.sqrt(pictureArea * targetRatio);
            int targetWidth = (int) (targetHeight / targetRatio);

            return findClosestPreviewSizeByDimensions(availableSizes, targetWidth, targetHeight);
        }

        final void configureTransform(int viewWidth, int viewHeight) {

            Debug.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (null == cameraPreview || null == previewSize) {
                return;
            }

            // Only rotations 90 and 270 get a transform; at 0 and 180 the identity matrix is set.
            // The buffer rectangle is the preview turned sideways, and the angle is 90 * (rotation
            // - 2), which is -90 for ROTATION_90 (value 1) and 90 for ROTATION_270 (value 3).
            int rotation = Utilities.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) viewHeight / previewSize.height,
                        (float) viewWidth / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            cameraPreview.setTransform(matrix);
        }


        int lastAfState = -1;
        int afTriggerCount = 0;
        int errorCount = 0;

        private void updateAfState(CaptureResult result) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null)
                return;
            int afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Repeated states are logged only while inactive
            if (afState == lastAfState && afState != CaptureRequest.CONTROL_AF_STATE_INACTIVE)
                return;
            // Repeated INACTIVE results are not filtered out, so under AUTO mode each of them
            // sends another trigger.
            lastAfState = afState;
            String afStateString;
            if (afState == CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN)
                afStateString = " active scan";
            else if (afState == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                debugMode = false;
                afStateString = " focused locked";
            } else if (afState == CaptureRequest.CONTROL_AF_STATE_INACTIVE) {
                debugMode = false;
                // INACTIVE under plain AUTO mode means no scan is running, so a new trigger is
                // sent at once; under continuous modes INACTIVE is only logged.
                final int controlAFMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                if (controlAFMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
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
            // True if any camera on the device, not only the selected one, supports a focus
            // distance.
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            CameraCharacteristics camCharacteristics;
            try {
                if (cameraManager != null) {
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

        @Override
        public View getCameraPreview() {
            if (cameraPreview == null) {
                cameraPreview = new CameraPreview(context);
            }
            return cameraPreview;
        }

        void initPreview() {
            cameraPreview = (TextureView) getCameraPreview();
            cameraPreview.setSurfaceTextureListener(new PreviewSurfaceListener(this));
            openCamera();
        }

        final boolean isAfModeSupported(int afMode) {
            // characteristics belongs to the camera the last openCamera looked at; before any open
            // it is null, and this returns false through the catch.
            try {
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
            cameraHandler.postDelayed(autoFocusResetTask, autoFocusDelay);
        }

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
            Build.MODEL.equals("Nexus 5");
            return false;
        }

        final float getMinFocusDistance() {
            return getMinimumFocusDistance(characteristics);
        }

        final void stopCameraPreviewSynchronous () {
            Debug.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");

            previewRunning = false;

            if (captureSession != null) {
                try {
                    // abortCaptures is used only on devices that DeviceInfo.needsAbortCaptures
                    // selects; it drops in-flight captures instead of letting them finish.
                    if (DeviceInfo.needsAbortCaptures()) {
                        Debug.debug("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    Debug.error("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", e);
                }
                captureSession.close();
                captureSession = null;
            }

            // The reader is closed under imageLock and cleared, so the next startCameraPreview
            // builds a new one.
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
                // Fixed focus needs a manual focus distance; without one it falls back to auto.
                // focusDistance is taken as inches and capped at the minimum focus distance in
                // diopters: 2 inches is about 19.7 diopters, so with a minimum of 10 the lens is
                // set to 10 diopters, about 3.9 inches.
                if (focus == Focus.Focus_Fix) {
                    if (supportsFocusDistance()) {
                        float minFocusDistance = getMinFocusDistance();
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);  // turn off autofocus
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");

                        float diopters = inchesToDiopter((double) focusDistance);
                        float usedDistance = Math.min(diopters, minFocusDistance); // Never set focus beyond camera limits
                        double inches = diopterToInches(usedDistance);

                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, usedDistance);
                        Debug.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + usedDistance + " diopters (" + inches + " inches)");
                    } else {
                        focus = Focus.Focus_Auto;
                    }
                }
                // Auto prefers continuous picture, then continuous video; with neither, the AF
                // mode stays as the preview template set it.
                if (focus == Focus.Focus_Auto) {
                    if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    } else if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                    }
                }
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Error in update Camera focus: " + e);
            }
        }

        final boolean supportsFocusDistance() {
            return isFocusDistanceSupported(characteristics);
        }

        final void setCenterFocus() {
            try {
                // A 500 x 500 region in active-array pixels around the sensor centre, weight 1,
                // set only when the camera allows at least one AF region.
                Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point focusCenter = new Point(sensorSize.centerX(), sensorSize.centerY());
                android.util.Size afSize = new android.util.Size(500, 500);
                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                    MeteringRectangle rect = new MeteringRectangle(focusCenter.x - afSize.getWidth() / 2,
                            focusCenter.y - afSize.getHeight() / 2, afSize.getWidth(), afSize.getHeight(), 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rect});
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "Error in setCenterFocus: " + e);
            }
        }

        final void setCenterMetering() {
            try {
                Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (sensorSize == null)
                    return;
                Point focusCenter = new Point(sensorSize.centerX(), sensorSize.centerY());
                android.util.Size afSize = new android.util.Size(500, 500);

                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                    MeteringRectangle rect = new MeteringRectangle(focusCenter.x - afSize.getWidth() / 2,
                            focusCenter.y - afSize.getHeight() / 2, afSize.getWidth(), afSize.getHeight(), 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{rect});
                }
            } catch (Exception e) {
                Debug.warn("CDL.Camera2", "Error in setCenterMetering(): " + e);
            }
        }

        private void reapplyRepeatingRequest() {
            try {
                // Called after changing requestBuilder so the change reaches the running session.
                // Like the setters here, it passes no capture callback, so updateAfState sees no
                // results until a repeating request with captureCallback is set again.
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (CameraAccessException e) {
                Debug.error("CDL.Camera2", "Error in modifyCaptureSession:", e);
                // A failure closes only the session; the device stays open, and startCameraPreview
                // can build a new session.
                captureSession.close();  // closing session, but not the device
                captureSession = null;
                previewRunning = false;
            }
        }
        int captureState = 0;

        private void setVideoStabilization(boolean videoStabilizationOn) {
            Integer videoStabilizationMode;
            Integer opticalStabilizationMode;

            try {
                if (videoStabilizationOn) {
                    // Prefer optical stabilization when the lens offers it.
                    int[] modes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    // More than one listed mode means an ON mode is offered besides OFF.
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
            byte[] rowData = new byte[planes[0].getRowStride()];

            // YUV_420_888 has 12 bits per pixel, so a 640 x 480 crop needs 640*480*12/8 = 460800
            // bytes: 307200 of luminance followed by 153600 of interleaved chroma.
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
                        // Plane 1 goes to the odd positions and plane 2 to the even positions
                        // after the luminance, giving alternating plane 2, plane 1 samples: the
                        // NV21 layout.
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

                // Chroma planes have half the width and half the height of the crop.
                planeWidth = (channelIdx == 0) ? width : width / 2;
                planeHeight = (channelIdx == 0) ? height : height / 2;

                // crop.top and crop.left give the top left corner of the area to copy
                planeBuffer.position(
                        (crop.top >> (channelIdx == 0 ? 0 : 1)) * planeRowStride
                                + (crop.left >> (channelIdx == 0 ? 0 : 1)) * planePixelStride);
                // For chroma the crop corner is halved to match the subsampling, so a crop at left
                // 10, top 20 starts chroma reading at row 10, column 5.
                for(int i = 0; i < planeHeight; i++) {
                    int elementsLength;
                    if (planePixelStride == 1 && outputStride == 1) {
                        //optimize copy process when planePixelStride and outputStride are both 1
                        planeBuffer.get(data, offset, planeWidth);
                        offset += planeWidth;
                        elementsLength = planeWidth;
                    } else {
                        // Only up to the last needed sample is read, (planeWidth - 1) *
                        // pixelStride + 1 bytes, because a plane's last row may end before a full
                        // row stride.
                        elementsLength = (planeWidth - 1) * planePixelStride + 1;
                        planeBuffer.get(rowData, 0, elementsLength);
                        for (int j = 0; j < planeWidth; j++) {
                            data[offset] = rowData[j * planePixelStride];
                            offset += outputStride;
                        }
                    }
                    // The skip to the next row is left out after the last row, where the buffer
                    // may end.
                    if (i < planeHeight - 1) {
                        planeBuffer.position(planeBuffer.position() + planeRowStride - elementsLength);
                    }
                }
            }

            return data;
        }

        /**
         * Callback for ImageReader frames.
         *
         * @param reader
         */
        void onPreviewFrame3(ImageReader reader) {
            Image image = null;
            Debug.verbose("CDL.Camera2", "cameraV2 onPreviewFrame()");
            try {
                // With maxImages 1 there is at most one image to take; failing to get one ends
                // this call.
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Debug.error("CDL.Camera2", "Could not acquire image: " + e);
                return;
            }
            // The image is closed before each return so the reader, which holds one image, can
            // deliver the next.
            if (!decodingEnabled) {
                image.close();
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            final int width = image.getWidth();
            final int height = image.getHeight();
            image.getPlanes()[0].getRowStride();
            Debug.debug("CDL.Camera2", "width:" + width + ", height:" + height);
            // Bytes are extracted for every frame while decoding is on, but copied into
            // frameBuffer only when no decode is in flight.
            frameBytes = extractImageBytes(image);
            if (frameBuffer == null || frameBuffer.capacity() != frameBytes.length) {
                frameBuffer = ByteBuffer.allocateDirect(frameBytes.length);
            }

            if (decodingState == 1){
                frameBuffer.rewind();
                frameBuffer.put(frameBytes);
                frameBuffer.rewind();
            }

            image.close();

            if (decodingEnabled == false) {
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }
            if (decodingState == 1) {
                decodingState = 0;
                // Unlike Camera1, only the count-based reset applies here; autoFocusAndInterval is
                // handled by scheduleAutoFocusReset in setWhiteBalance.
                if (autoFocusResetByCount == true) {
                    if (consecutiveFailures >= 20) {
                        // AUTO mode plus a trigger starts one scan, and the request carries
                        // captureCallback so updateAfState follows it.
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

        final synchronized void releaseCameraSynchronous () {
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous()");
            // streamConfigMap is cleared with the device, so getPreviewSizeRoi returns null until
            // the next open; cameraClosed is opened even when no device was open.
            if (cameraDevice != null) {
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                streamConfigMap = null;
            }
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            cameraClosed.open();
        }

        void tryConfigPreviewSize() {
            // Runs only when a picture size exists and no preview size is chosen yet;
            // setDecoderResolution clears previewSize to make it run again. Without a match the
            // decoder size is recorded as previewWidth and previewHeight, but previewSize stays
            // null.
            if (configMap == null) {
                Debug.error("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }
            if (pictureSize != null && previewSize == null) {
                Size decoderSize = currentSizeOfDecoderVideo();
                Size fixedSize = Utilities.fixSize(pictureSize, cameraWrapper);
                double aspectRatio = fixedSize.height * 1.0 / fixedSize.width;
                previewSize = findClosestPreviewSizeByAspect(configMap.getOutputSizes(SurfaceTexture.class), decoderSize, aspectRatio);
                if (previewSize != null) {
                    previewHeight = previewSize.height;
                    previewWidth = previewSize.width;
                } else {
                    previewHeight = decoderSize.height;
                    previewWidth = decoderSize.width;
                }
                mainHandler.post(new PreviewSizeUpdater(this));
            }
        }

        @Override
        public Size getClosestPreviewSize(int width, int height) {
            StreamConfigurationMap map = configMap;
            if (map == null) {
                return null;
            }
            return findClosestPreviewSizeByDimensions(map.getOutputSizes(SurfaceHolder.class), width, height);
        }

        @Override
        public String getCurrentFocusMode() {
            // Reports the requested mode as a string, not what the camera is running.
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
                return (360 - (sensorOrientation + displayRotation) % 360) % 360;
            }
            return (sensorOrientation - displayRotation + 360) % 360;
        }

        @Override
        public int[] getExposureCompensationRange() {
            try {
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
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
                return 0.0F;
            }
        }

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
            // 0 until a fixed exposure time is set, as on a camera without one.
            return fixedExposureTime == null ? 0 : fixedExposureTime;
        }

        /*
        Gets the max and min of the fixed exposure time

        */
        @Override
        public long[] getFixedExposureTimeRange() {
            long range[];
            try {
                // Exposure times are in nanoseconds, as Camera2 reports them.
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
                // In diopters 0 is infinity and the minimum focus distance is the nearest point,
                // so the pair spans the lens's whole range.
                return new float[]{0.0f, characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)};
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
                // Gives the ISO range as two strings, lower then upper, where Camera1 lists every
                // value.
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
                // Sizes for SurfaceHolder outputs. configMap is null before the first open; the
                // resulting exception is logged and an empty list comes back.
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
            // The package feature is device-wide, so a flash on any camera makes this true without
            // reading characteristics.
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
                if (cameraManager == null) {
                    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                }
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
            return (getFixedExposureTimeRange() != null && getFixedExposureTimeRange().length == 2);
        }

        /*
         To determine if the given focus is supported

         */
        @Override
        public boolean isFocusModeSupported(Focus focusMode) {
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
                // Max digital zoom is 1 when zoom is unsupported.
                return maxZoom > 1;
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
            if (!cameraClosed.block(5000)) {
                Debug.error("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
            }

            if (cameraDevice != null) {
                return true;
            }

            // Unlike Camera1, calling this on the camera thread throws, because the open callback
            // arrives on that thread and the wait below would block it.
            if (Thread.currentThread() == cameraThread) {
                throw new RuntimeException("openCamera() called on background thread!");
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return false;
            }

            try {
                final String[] cameraList = cameraManager.getCameraIdList();
                // Returns after trying the first camera that faces the requested way;
                // characteristics is left describing the last camera looked at.
                for (String cameraID : cameraList) {
                    characteristics = cameraManager.getCameraCharacteristics(cameraID);
                    final Integer cameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cameraFacing == null) {
                        continue;
                    } else if ((cameraType == CameraType.FrontFacing && cameraFacing != CameraCharacteristics.LENS_FACING_FRONT)
                            || (cameraType == CameraType.BackFacing && cameraFacing != CameraCharacteristics.LENS_FACING_BACK)) {

                        continue;
                    }
                    int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    } else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    } else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");
                    }

                    openLatch = new CountDownLatch(1);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            throw new SecurityException("Requires CAMERA permission to be granted.");
                        }
                        cameraManager.openCamera(cameraID, stateCallback, cameraHandler);
                    } else {
                        cameraManager.openCamera(cameraID, stateCallback, cameraHandler);
                    }

                    // Read while the device is still opening; tryConfigPreviewSize and
                    // startCameraPreview depend on configMap.
                    configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    streamConfigMap = configMap;
                    tryConfigPreviewSize();

                    Debug.debug("CDL.Camera2", "Waiting for camera to open...");
                    // Waits up to 5 seconds; the result depends on whether onOpened set
                    // cameraDevice by then.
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

            // The preview stops first, using the same blocking choice as the release.
            stopCameraPreview(releaseSynchronously);

            Debug.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");
            if (!cameraClosed.block(1)) {
                Debug.info("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }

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
                // Unlike Camera1, the current camera is always released and a new one opened, even
                // when none was open before.
                boolean wasDecoding = decodingEnabled;
                boolean previewStarted = previewRequested || previewRunning;

                // Stop before close
                stopDecoding();
                stopCameraPreview(true);
                releaseCameraSynchronous();

                cameraType = type;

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
                // Zoom off crops nothing: the whole active array, issued again on the session.
                try {
                    Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(0, 0, rect.width(), rect.height()));
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                } catch (Exception e) {
                    Debug.error("CDL.Camera2", "Error in setting Camera Zoom: " + e);
                }
            } else {
                try {
                    zoomEnabled = true;

                    zoomLevel = zoomValue;

                    Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    if (rect == null) {
                        return;
                    }

                    // An active array of 4000 x 3000 with zoom 2 gives a crop of 2000 x 1500
                    // starting at 1000, 750, the central half in each direction.
                    int cropWidth = (int) (rect.right / zoomValue);
                    int cropHeight = (int) (rect.bottom / zoomValue);

                    final int xCrop = (rect.right - cropWidth) / 2;
                    final int yCrop = (rect.bottom - cropHeight) / 2;
                    Rect finalrect = new Rect(xCrop, yCrop, cropWidth + xCrop, cropHeight + yCrop);
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, finalrect);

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
            // again through tryConfigPreviewSize.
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


                if ((max == 0 && min == 0) || step <= 0.0f) {
                    return;
                }

                // Compensation only applies with auto exposure on, so AE is switched on, which
                // also ends a fixed exposure time or sensitivity set earlier.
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
                // With AE off the camera uses SENSOR_EXPOSURE_TIME, in nanoseconds.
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
                // focusDistance goes straight into LENS_FOCUS_DISTANCE, which is in diopters; the
                // repeating request keeps it, and the single capture applies it at once.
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
                // AE is turned off so the fixed ISO applies; exposureSensitivity must be an
                // integer string such as 400.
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
                    whiteBalanceEnabled = false;
                } else {
                    whiteBalanceEnabled = true;
                    whiteBalanceMode = target;
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, awbModeFromString(target));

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

            // A failed open is tried once more before giving up.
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

            // Without a preview size, one is picked and the method returns, so another call is
            // needed to start the preview.
            if (previewSize == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                tryConfigPreviewSize();
                return;
            }

            if (cameraPreview.getSurfaceTexture() == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
                return;
            }

            if (previewRunning) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): preview already started!");
                return;
            }
            // Set before the asynchronous session setup so a second call does not build a second
            // session; failures below set it back.
            previewRunning = true;

            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                SurfaceTexture surfaceTexture = cameraPreview.getSurfaceTexture();
                Debug.debug("CDL.Camera2", "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");
                surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
                final Surface surface = new Surface(surfaceTexture);

                requestBuilder.addTarget(surface);

                double previewRatio = previewSize.height * 1.0 / previewSize.width;

                final android.util.Size[] imageReaderSizes = configMap.getOutputSizes(ImageFormat.YUV_420_888);

                // The reader gets a YUV size with the preview's aspect and area.
                final Size imageReaderSize = findClosestPreviewSizeByAspect(imageReaderSizes, previewSize, previewRatio);

                // Without a reader size no session is made: the surface is released and a later
                // start tries again.
                if (imageReaderSize == null) {
                    surface.release();
                    previewRunning = false;
                    return;
                }

                // imageSize is what getSizeForROI returns. The reader is made with maxImages 1, so
                // each image must be closed before the next arrives, which onPreviewFrame3 does.
                imageSize = imageReaderSize;

                // ImageReader configured for YUV_420_888 format
                imageReader = ImageReader.newInstance(imageReaderSize.width, imageReaderSize.height, ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
                requestBuilder.addTarget(imageReader.getSurface());

                Debug.debug("CDL.Camera2", "surfacePreviewSize(" + previewSize.width + ", " + previewSize.height + ");");
                Debug.debug("CDL.Camera2", "imageReaderSize(" + imageReaderSize.width + ", " + imageReaderSize.height + ");");

                Debug.debug("CDL.Camera2", "startCameraPreview(): Creating capture session");
                // The preview surface and the reader both receive every frame of the repeating
                // request that SessionStateCallback starts.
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

            if (!previewRunning) {
                Debug.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }

            previewRunning = false;

            // Decoding stops with the preview here; Camera1's preview stop leaves decoding
            // enabled.
            stopDecoding();

            if (synchronous) {
                stopCameraPreviewSynchronous();
            } else {
                Debug.debug("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
                postToBackground(new StopPreviewTask(this));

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
                decodeHandler.removeCallbacksAndMessages(null);
            }

            releaseHandlers();
        }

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
                    // scale turns view pixels into image pixels. A preview 720 high shown 1440
                    // high gives 0.5, so a view 1080 wide shifted by dx = -60 gives a region
                    // starting at 30.
                    Rect clippedRect = new Rect((int)(-dx * scale), (int)(-dy * scale), (int)(superWidth * scale), (int)(superHeight * scale));
                    // Ensure zone is contained within the preview area
                    clippedRect = Utilities.fixRect(clippedRect, cameraWrapper);
                    setDefaultRegionOfInterest(clippedRect.left, clippedRect.top, clippedRect.right, clippedRect.bottom);
                }
            }
        }
    }  // Camera2 class ends here

    //---------------------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------------------
    // Tasks and listeners that the library and its camera wrappers hand to their threads and to the
    // camera APIs.

    /**
     * Decodes the frame a camera wrapper copied for decoding; its rows are width bytes long.
     */
    class FrameReadyTask implements Runnable {
        /**
         * The buffer is the wrapper's shared one, taken when the task is made; it is not rewritten
         * before doDecode finishes, because decodingState stays 0 meanwhile.
         */
        private final ByteBuffer frame;
        private final int width;
        private final int height;

        FrameReadyTask(Camera1 camera, int width, int height) {
            this(camera.grayByteBuffer, width, height);
        }

        FrameReadyTask(Camera2 camera, int width, int height) {
            this(camera.frameBuffer, width, height);
        }

        private FrameReadyTask(ByteBuffer frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // stride equals width, since both wrappers copy rows without padding.
            doDecode(frame, width, height, width);
        }
    }

    /**
     * Lays the camera preview out again once the preview size is known.
     */
    class PreviewSizeUpdater implements Runnable {
        private final CameraWrapper camera;

        PreviewSizeUpdater(CameraWrapper camera) {
            this.camera = camera;
        }

        @Override
        public void run() {
            // Posted to the main thread, as requestLayout must run there, so onMeasure picks up
            // the new size.
            camera.getCameraPreview().requestLayout();
        }
    }

    /**
     * Stops the preview of either camera wrapper on the camera thread.
     */
    class StopPreviewTask implements Runnable {
        private Camera1 camera1;
        private Camera2 camera2;

        StopPreviewTask(Camera1 camera) {
            camera1 = camera;
        }

        StopPreviewTask(Camera2 camera) {
            camera2 = camera;
        }

        @Override
        public void run() {
            if (camera1 != null) {
                camera1.stopCameraPreviewSynchronous();
            } else {
                camera2.stopCameraPreviewSynchronous();
            }
        }
    }

    /**
     * Opens Camera1 on the camera thread and hands the outcome to the waiting openCamera.
     */
    class OpenCameraTask implements Runnable {
        private final Camera1 camera;
        private final boolean[] result;
        private final CountDownLatch latch;

        OpenCameraTask(Camera1 camera, boolean[] result, CountDownLatch latch) {
            this.camera = camera;
            this.result = result;
            this.latch = latch;
        }

        @Override
        public void run() {
            result[0] = camera.openCameraSynchronous();
            // countDown runs after the open whether it worked or not, so openCamera's wait ends
            // early either way.
            latch.countDown();
        }
    }

    /**
     * Posted by Camera1.releaseCamera when not blocking; the caller has closed cameraClosed, and
     * the release opens it again.
     */
    class ReleaseCameraAsyncTask implements Runnable {
        private final Camera1 camera;

        ReleaseCameraAsyncTask(Camera1 camera) {
            this.camera = camera;
        }

        @Override
        public void run() {
            camera.releaseCameraSynchronous();
        }
    }

    /**
     * Posted by Camera2.releaseCamera when releaseSynchronously is false; releaseCameraSynchronous
     * opens cameraClosed at its end.
     */
    class ReleaseCameraTask implements Runnable {
        private final Camera2 camera;

        ReleaseCameraTask(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void run() {
            camera.releaseCameraSynchronous();
        }
    }

    /**
     * Starts a new auto-focus cycle once Camera1 has been switched to auto focus.
     */
    class FocusDoneTask implements Runnable {
        private final Camera1 camera;

        FocusDoneTask(Camera1 camera) {
            this.camera = camera;
        }

        @Override
        public void run() {
            camera.startAutoFocus();
        }
    }

    /**
     * Clears autoFocusActive so stopCameraPreview no longer cancels a finished cycle; the outcome
     * is only logged.
     */
    class AutoFocusCallbackTask implements Camera.AutoFocusCallback {
        private final Camera1 camera;

        AutoFocusCallbackTask(Camera1 camera) {
            this.camera = camera;
        }

        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera) {
            Debug.debug("CDL.Camera1", "onAutoFocus(" + success + ")");
            camera.autoFocusActive = false;
        }
    }

    /**
     * Each outcome counts down openLatch so openCamera stops waiting. On disconnect or error the
     * device is closed and cameraDevice left null, so openCamera returns false.
     */
    class CameraStateCallback extends CameraDevice.StateCallback {
        private final Camera2 camera;

        CameraStateCallback(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void onOpened(CameraDevice device) {
            camera.cameraDevice = device;
            camera.openLatch.countDown();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            device.close();
            camera.cameraDevice = null;
            camera.openLatch.countDown();
        }

        @Override
        public void onError(CameraDevice device, int error) {
            Debug.error("CDL.Camera2", "Camera error " + error);
            onDisconnected(device);
        }
    }

    /**
     * Starts the repeating preview request once the capture session is configured.
     */
    class SessionStateCallback extends CameraCaptureSession.StateCallback {
        private final Camera2 camera;

        SessionStateCallback(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            camera.captureSession = session;
            try {
                // The repeating request carries captureCallback, so updateAfState follows the AF
                // state from the first frame.
                session.setRepeatingRequest(camera.requestBuilder.build(), camera.captureCallback, cameraHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                Debug.error("CDL.Camera2", "Could not start the preview request: " + e);
                previewRunning = false;
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Debug.error("CDL.Camera2", "Capture session configuration failed");
            previewRunning = false;
        }
    }

    class FocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
        private final Camera2 camera;

        FocusCaptureCallback(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            camera.updateAfState(result);
        }
    }

    /**
     * Runs on the camera thread, where startCameraPreview registers the listener.
     */
    class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        private final Camera2 camera;

        ImageAvailableListener(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            camera.onPreviewFrame3(reader);
        }
    }

    /**
     * Triggers one auto-focus scan of Camera2.
     */
    class AutoFocusResetTask implements Runnable {
        private final Camera2 camera;

        AutoFocusResetTask(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void run() {
            if (camera.captureSession == null || camera.requestBuilder == null) {
                return;
            }
            try {
                // The trigger goes out in one capture and is then set back to IDLE in the builder,
                // so later repeating requests do not start a scan on every frame.
                camera.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                camera.captureSession.capture(camera.requestBuilder.build(), camera.captureCallback, cameraHandler);
                camera.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalStateException e) {
                Debug.error("CDL.Camera2", "Could not trigger auto focus: " + e);
            }
        }
    }

    /**
     * Follows the preview texture of Camera2: the preview starts once it exists, is transformed to
     * its size, and stops with it.
     */
    class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
        private final Camera2 camera;

        PreviewSurfaceListener(Camera2 camera) {
            this.camera = camera;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceCreated = true;
            camera.configureTransform(width, height);
            if (previewRequested) {
                camera.startCameraPreview();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            camera.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceCreated = false;
            camera.stopCameraPreview(releaseSynchronously);
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Saves a captured frame as a JPEG image.
     */
    class CurrentImageTask implements Runnable {
        private final String fileName;
        private final Bitmap bitmap;

        CurrentImageTask(CortexDecoderLibrary library, String fileName, Bitmap bitmap) {
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Runs on the image capture thread. The task keeps only a reference to the bitmap, so
            // it must not be recycled before the save.
            Utilities.saveJpeg(context, fileName, bitmap);
        }
    }

    /**
     * Saves the image of a decoded barcode as a JPEG image.
     */
    class DecodedImageTask extends CurrentImageTask {
        DecodedImageTask(CortexDecoderLibrary library, String fileName, Bitmap bitmap) {
            super(library, fileName, bitmap);
        }
    }

    /**
     * Saves the debug image, with its region of interest drawn, losslessly as a PNG image.
     */
    class DebugImageTask implements Runnable {
        private final String fileName;
        private final Bitmap bitmap;

        DebugImageTask(CortexDecoderLibrary library, String fileName, Bitmap bitmap) {
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Utilities.savePng(context, fileName, bitmap);
        }
    }

    /**
     * Activates a license on the camera thread and reports the outcome to the license callback.
     */
    class LicenseActivationTask implements Runnable {
        private final String key;

        LicenseActivationTask(CortexDecoderLibrary library, String key) {
            this.key = key;
        }

        @Override
        public void run() {
            licenseKey = key;
            int licenseResult = activateLicenseCode();
            // LICENSED is committed at once so isLicenseActivated sees it from any thread; results
            // 0 and 2 count as licensed.
            preferencesEditor.putBoolean("LICENSED", licenseResult == 0 || licenseResult == 2).commit();
            if (licenseCallback != null) {
                licenseCallback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(licenseResult));
            }
        }
    }

    /**
     * Reads a license file and activates the license it holds.
     */
    class LicenseFileLoader implements Runnable {
        private final String licenseFile;

        LicenseFileLoader(CortexDecoderLibrary library, String licenseFile) {
            this.licenseFile = licenseFile;
        }

        @Override
        public void run() {
            try {
                // The whole file is read as UTF-8 text and passed on as the key; a read failure
                // passes an empty key, which activateLicense reports as Invalid.
                activateLicense(new String(Files.readAllBytes(new File(licenseFile).toPath()), "UTF-8"));
            } catch (IOException e) {
                Debug.error("CDL", "Could not read the license file " + licenseFile + ": " + e);
                activateLicense("");
            }
        }
    }

    /**
     * Logs the id of this device, which a device-bound license is requested for.
     */
    class DeviceIdGenerator implements Runnable {
        DeviceIdGenerator(CortexDecoderLibrary library) {
        }

        @Override
        public void run() {
            Debug.info("CDL", "Device ID: " + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    /**
     * Posts the data-collection JSON with the API key in its headers.
     */
    class DataCollectionRequest extends JsonObjectRequest {
        private final String apiKey;

        DataCollectionRequest(CortexDecoderLibrary library, int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String apiKey) {
            super(method, url, jsonRequest, listener, errorListener);
            this.apiKey = apiKey;
        }

        @Override
        public Map<String, String> getHeaders() {
            // These headers replace Volley's defaults for the request; the body is the JSON of the
            // jsonRequest given to the constructor.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("x-api-key", apiKey);
            return headers;
        }
    }

    class DataCollectionSuccessListener implements Response.Listener<JSONObject> {
        DataCollectionSuccessListener(CortexDecoderLibrary library) {
        }

        @Override
        public void onResponse(JSONObject response) {
            Debug.info("CDL", "Data Collection\nresponse: " + response);
        }
    }

    class DataCollectionErrorListener implements Response.ErrorListener {
        DataCollectionErrorListener(CortexDecoderLibrary library) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Debug.error("CDL", "Data Collection\nerror: " + error);
        }
    }
}
