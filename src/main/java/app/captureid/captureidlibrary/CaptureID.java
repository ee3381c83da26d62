package app.captureid.captureidlibrary;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.captureid.captureidlibrary.communication.FTPLoader;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Singleton entry point of the library. Forwards settings to the camera scanner and dispatches scan results to the registered listeners.
 */
public class CaptureID {

    /**
     * Tag for log output from this class.
     */
    private static final String LOG_TAG = CaptureID.class.getSimpleName();

    /**
     * Shared library instance
     */
    public static CaptureID sharedLibrary;

    /**
     * Result listeners
     */
    public ArrayList<ResultListener> resultListeners = new ArrayList<>();

    /**
     * Camera scanner
     */
    public CameraScanner cameraScanner = null;

    public Activity activity;

    /**
     * Receives results from whichever scanner is active and fans them out to resultListeners.
     */
    public ResultListener resultListener = new ResultListener() {
        @Override
        public void onResult(ResultObject results) {
            dispatchResult(CaptureID.this, results);
        }
    };

    /**
     * On the matching device models, the hardware decoder is created here, before the camera
     * scanner is chosen, so the settings made after this constructor reach the scanner in use.
     */
    public CaptureID(Activity activity) {
        this.activity = activity;
        if (Build.MANUFACTURER.equals("Zebra Technologies") || Build.BRAND.equals("Zebra")) {

            if (Build.MODEL.equals("TC52") || Build.DEVICE.equals("TC52") || Build.PRODUCT.equals("TC52")) {
                // The hardware scanner is adopted only if init() succeeds; otherwise the camera
                // scanner chosen below stays in place.
                new Runnable() {
                    @Override
                    public void run() {
                        ZebraScannerX5200 decoder = new ZebraScannerX5200(activity);
                        if (decoder.init()) {
                            cameraScanner = decoder;
                            if (cameraScanner != null) {
                                cameraScanner.setResultListener(resultListener);
                            }
                        }
                    }
                }.run();
            }

            if (Build.MODEL.equals("TC51") || Build.DEVICE.equals("TC51") || Build.PRODUCT.equals("TC51")) {
                new Runnable() {
                    @Override
                    public void run() {
                        ZebraScannerX5200 decoder = new ZebraScannerX5200(activity);
                        if (decoder.init()) {
                            cameraScanner = decoder;
                            if (cameraScanner != null) {
                                cameraScanner.setResultListener(resultListener);
                            }
                        }
                    }
                }.run();
            }

            if (Build.MODEL.equals("EC30") || Build.DEVICE.equals("EC30RT") || Build.PRODUCT.equals("EC30PR")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
        // The camera scanner is installed only when no hardware scanner was adopted above.
        if (cameraScanner == null) {
            cameraScanner = CameraScanner.getInstance(this.activity);
            cameraScanner.setResultListener(resultListener);
        }
    }

    /**
     * Obtain the singleton instance of the library
     *
     * @param context
     * @return instance
     */
    public static CaptureID getSharedLibrary(Activity context) {
        // The activity is used only on the first call; later calls ignore the argument and return
        // the existing instance.
        if (sharedLibrary == null) {
            sharedLibrary = new CaptureID(context);
        }
        return sharedLibrary;
    }

    public void closeSharedLibrary() {
    }

    public void pause() {

    }

    public void resume() {

    }

    /**
     * Destroy the object
     */
    public void destroy() {

    }

    /**
     * Delivers the same result object to every registered listener in order. Nothing is delivered
     * when the list is empty.
     */
    public static void dispatchResult(CaptureID library, ResultObject results) {
        if (library.resultListeners != null) {
            for (ResultListener listener : new ArrayList<>(library.resultListeners)) {
                listener.onResult(results);
            }
        }
    }

    public void addListener(ResultListener resultListener) {
       // Adding a listener that is already registered does nothing, so no listener receives a
       // result twice.
       if ((resultListeners != null) && (!resultListeners.contains(resultListener))) {
           resultListeners.add(resultListener);
       }
    }

    public void removeListener(ResultListener resultListener) {
        if (resultListeners != null) {
            resultListeners.remove(resultListener);
        }
    }

    public static String[] getRequiredPermissions() {
        return CameraScanner.getRequiredPermissions();
    }

    public CameraScanner getCameraScanner() {
        return cameraScanner;
    }

    public void activateEDKLicense(String license, String activationCode) {
        // The license is forwarded only once the scanner exposes a decoder; otherwise the call is
        // dropped silently.
        if (cameraScanner != null && cameraScanner.getDecoder() != null) {
            cameraScanner.activateEDKLicense(license, activationCode);
        }
    }

    // API method to enable the decoding of all available symbologies
    public void enableAllDecoders(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableAllDecoders(enable);
        }
    }

    // API method to set the decoding properties for various symbologies
    public void setSymbologyProperties(JSONArray symbologyProperties) {
        if (cameraScanner != null) {
            cameraScanner.setSymbologyProperties(symbologyProperties);
        }
    }

    // API method to set the state of Vibration during a scan event
    public void enableVibrateOnScan(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableVibrateOnScan(enable);
        }
    }

    // API method to set the state of BeepPlayer
    public void enableBeepPlayer(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableBeepPlayer(enable);
        }
    }

    // API method to change the sound used as a beep player for scan events
    public void changeBeepPlayerSound(String beepResourceName) {
        if (cameraScanner != null) {
            cameraScanner.changeBeepPlayerSound(beepResourceName);
        }
    }

    // API method to enable the continuous scan mode
    public void enableContinuousScan(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableContinuousScan(enable);
        }
    }

    // API method to set the state of Preview buttons
    public void enablePreviewButtons(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableControlButtons(enable);
        }
    }

    // API method to enable or disable picklist mode
    public void setPicklistMode(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.setPicklistMode(enable);
        }
    }

    // API method to set the number of barcodes to decode
    public void setNumberOfBarcodesToDecode(int numberOfBarcodes) {
        if (cameraScanner != null) {
            cameraScanner.setNumberOfBarcodesToDecode(numberOfBarcodes);
        }
    }

    // Starts decoding and delivers the results to the given listener
    public void startDecoding(ResultListener resultListener){
        if (cameraScanner != null) {
            cameraScanner.startDecoding(resultListener);
        }
    }

    // API method to enable augmented reality
    public void enableAugmentedReality(boolean enable) {
        if (cameraScanner != null) {
            cameraScanner.enableAugmentedReality(enable);
        }
    }

    /**
     * Each call returns a new loader, so no state is shared between callers.
     */
    public FTPLoader getFTPLoader() {
        return new FTPLoader();
    }
}
