/*
 * Wraps a camera-based barcode decoder library as a BaseScanner. The constructor binds to the
 * library's shared decoder object, registers the decode and license callbacks, and sets an
 * availability flag that most entry points check before doing anything. A scan is opened in one of
 * several layouts: a full-screen or positioned DecoderFragment, or a split layout that moves a
 * host view beside the camera preview. View work is posted to the main looper as small task
 * objects, and those tasks read and write this scanner's fields through the static getter and
 * setter helpers. Aim, picklist and highlight settings are kept in fields so applyDecoderSettings
 * can push them to the fragment later, and a one-shot timer grows the decoder's region of interest
 * step by step.
 */
package app.captureid.captureidlibrary;

import scanner.internal.handlers.AimStyleUpdater;
import scanner.internal.handlers.HideSplitOverlayTask;
import scanner.internal.handlers.CloseOverlayTask;
import scanner.internal.handlers.BackButtonListener;
import scanner.internal.handlers.SplitScreenTask;
import scanner.internal.handlers.ControlButtonsTask;
import scanner.internal.handlers.GrowRoiTask;
import scanner.internal.handlers.FragmentEventListener;
import scanner.internal.handlers.DecoderEventAdapter;
import scanner.internal.handlers.DecoderCallbackAdapter;
import scanner.internal.handlers.LicenseCallbackAdapter;
import scanner.internal.handlers.OverlayListener;
import scanner.internal.handlers.ZoomClickListener;
import scanner.internal.handlers.FlashClickListener;
import scanner.internal.handlers.PreviewStateListener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import app.captureid.captureidlibrary.listeners.DecoderEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;
import app.captureid.captureidlibrary.result.BarcodeDataList;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;
import app.captureid.captureidlibrary.util.Configuration;
import app.captureid.captureidlibrary.util.Size;
import app.captureid.captureidlibrary.util.Utils;

import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.CortexDecoderLibraryCallback;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all scanner state in public fields so the handler classes built with a reference to this
 * object can reach it directly or through the static helpers at the end of the class.
 */
public class CameraScanner extends BaseScanner {
  public static final String TAG = "CameraScanner";

  /**
   * Read and written in this file only through getScanning and setScanning, which the handler
   * classes use.
   */
  public boolean scanning = true;
  public CortexDecoderLibrary decoderLibrary;
  public DecoderFragment decoderFragment = null;
  public ResultListener resultListener = null;

  /**
   * Filled by the first getInstance call; the Context given then is the one this scanner keeps.
   */
  public static CameraScanner sInstance = null;
  public AppCompatImageView zoomButton = null;
  public AppCompatImageView flashButton = null;
  public boolean continuousScan = false;
  public boolean highlightBarcodes = false;
  /**
   * Settings stored here survive between scans: setAimStyle and setPicklistMode write them, and
   * applyDecoderSettings and the split-layout code read them back.
   */
  public AimSettings aimSettings = new AimSettings();
  /**
   * Zoom state, filled by initializeDecoder only when the decoder reports zoom support; zoom()
   * steps currentZoom by zoomStep up to maxZoom and wraps back to zoomRatios[0].
   */
  public float maxZoom;
  public float[] zoomRatios;
  public float currentZoom;
  public float zoomStep = 1.0F;
  /**
   * Mirrors what was last sent to setTorch by toggleFlash, so each call can flip it.
   */
  public boolean torchOn = false;
  /**
   * Current region-of-interest edges; growRegionOfInterest widens each side by 20 on every timer
   * step and sends them to the decoder.
   */
  public int roiLeft;
  public int roiTop;
  public int roiRight;
  public int roiBottom;
  /**
   * Overlay position and size in pixels, converted from dp by startSplitOverlay before the
   * fragment is created.
   */
  public int overlayTop;
  public int overlayLeft;
  public int overlayWidth;
  public int overlayHeight;
  /**
   * True only after the positioned startFullScreen overload; applyDecoderSettings then leaves the
   * decoder tolerance alone because that overload already passed a tolerance to the fragment.
   */
  public boolean splitLayoutEnabled = false;
  public ControlOverlay controlOverlay = null;
  /**
   * Static and mutable, shared by every instance; getRequiredPermissions copies whatever it holds
   * at call time.
   */
  public static ArrayList<String> _permissions = new ArrayList<>(Arrays.asList(
          "android.permission.CAMERA",
          "android.permission.WRITE_EXTERNAL_STORAGE",
          "android.permission.READ_EXTERNAL_STORAGE"));

  // delay in ms before the next region-of-interest growth step
  public int growIntervalMs = 10;
  /**
   * Timer and pending task for the region-of-interest growth; cancelTimers nulls both so
   * startGrowTimer can create a fresh Timer afterwards.
   */
  public Timer growTimer = null;
  public TimerTask growTask;
  /**
   * Shared with the handler classes through getBarcodeDataList and getDateFormat; the format
   * pattern gives month, day, four-digit year and 24-hour time.
   */
  public BarcodeDataList barcodeDataList = new BarcodeDataList();
  public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  /**
   * These two flags choose which teardown path stopCameraPreview takes; the split-overlay flag is
   * set from outside through setSplitOverlayShown.
   */
  public boolean isSplitOverlayShown = false;
  public boolean isSplitScreenShown = false;
  /**
   * Non-null while a split screen is requested; startSplitScreen refuses a second start until it
   * is cleared, for example with setSplitView(scanner, null).
   */
  public View splitView = null;
  public ViewGroup splitLayout = null;
  public ViewGroup previewContainer = null;
  public Animation showAnimation = null;
  public Animation hideAnimation = null;

  /**
   * Event adapters built once per scanner and handed to each DecoderFragment that a start method
   * opens.
   */
  public FragmentListener fragmentListener = new FragmentEventListener(this);
  public DecoderEventListener decoderEventListener = new DecoderEventAdapter(this);

  // Initiate CortexDecoderLibraryCallback to receive scan results.
  public CortexDecoderLibraryCallback decoderCallback = new DecoderCallbackAdapter(this);

  // Initiate LicenseCallback to receive license activation results.
  public LicenseCallback licenseCallback = new LicenseCallbackAdapter(this);

  //NOT IN USE
  {
    new OverlayListener(this);
  }

  /**
   * Click handlers attached to the zoom and flash buttons by setupSplitLayout.
   */
  public View.OnClickListener zoomClickListener = new ZoomClickListener(this);
  public View.OnClickListener flashClickListener = new FlashClickListener(this);

  //NOT IN USE
  {
    new PreviewStateListener(this);
  }

  /**
   * Binds to the library's shared decoder object with an empty string argument; if that returns
   * null the availability flag keeps whatever BaseScanner set and no callbacks are registered.
   */
  public CameraScanner(Context context) {
    super(context);

    // Get an instance of the CortexDecoderLibrary
    decoderLibrary = CortexDecoderLibrary.sharedObject(context, "");

    // The scanner counts as available only when the decoder reports at least one supported camera
    // type; an empty array marks it unavailable.
    if (decoderLibrary != null) {
      if (decoderLibrary.getSupportedCameraTypes().length > 0) {
        _isScannerAvailable = true;
      } else {
        _isScannerAvailable = false;
      }

      // Set decoderLibrary callback
      decoderLibrary.setCallback(decoderCallback);
      // Both callbacks must be registered before any decode or license activation starts, or their
      // results would have nowhere to go.
      decoderLibrary.setLicenseCallback(licenseCallback);
    }

    // Continuous scanning starts off; enableContinuousScan turns it on later.
    continuousScan = false;
  }

  /**
   * Must be called after construction and before zooming; it reads the zoom range, marks
   * multi-barcode support and resets zoom and torch. When the scanner is unavailable or the
   * decoder is null it changes nothing.
   */
  public static void initializeDecoder(CameraScanner scanner) {
    CortexDecoderLibrary decoder = scanner.decoderLibrary;

    // Initialize decoderLibrary
    if ((scanner._isScannerAvailable) && (decoder != null)) {
      if (decoder.isZoomSupported()) {
        scanner.zoomRatios = decoder.getZoomRatios();
        scanner.maxZoom = decoder.getMaxZoom();
        // Chooses a finer step for a small zoom range: ratios starting at 1.0 with maxZoom 3.0
        // give a range of 2.0, under 4, so the step is 0.5; maxZoom 8.0 gives a range of 7.0 and a
        // step of 1.0.
        scanner.zoomStep = scanner.maxZoom - scanner.zoomRatios[0] < 4F ? 0.5F : 1F;
        // Starts at the lowest ratio, which zoom() also treats as the unzoomed state.
        scanner.currentZoom = scanner.zoomRatios[0];
      }

      scanner._hasMultiBarcodeSupport = true;
      // Resets the camera to no forced zoom and the torch to off, so every initialization starts
      // from the same camera state.
      decoder.setCameraZoom(false, 0);
      decoder.setTorch(false);
    }
  }

  /**
   * Creates the scanner lazily on the first call; later calls return the same object and ignore
   * the Context they pass.
   */
  public static CameraScanner getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new CameraScanner(context);
    }

    return sInstance;
  }

  /**
   * Builds the result by copying _permissions into an array sized to the list, so the array holds
   * exactly the list's entries in insertion order.
   */
  public static String[] getRequiredPermissions() {
    BaseScanner.getRequiredPermissions();

    String [] permissions = new String[_permissions.size()];

    return _permissions.toArray(permissions);
  }

  public CortexDecoderLibrary getDecoder(){
    return this.decoderLibrary;
  }


  /**
   * Opens the full-screen fragment inside the given ViewGroup. When the scanner is unavailable it
   * returns before storing the listener, so no results reach it.
   */
  public void startFullScreen(ViewGroup view, ResultListener listener) {

      if (!_isScannerAvailable) {
          return;
      }

      resultListener = listener;
      decoderFragment = DecoderFragment.getInstance((Activity)_context);
      decoderFragment.addFragmentListener(fragmentListener);
      decoderFragment.setDecoderEventListener(decoderEventListener);
      decoderFragment.setSplitLayout(false);
      splitLayoutEnabled = false;
      // Attaching to the caller's container must come before open(), which shows the fragment.
      decoderFragment.addToView(view);
      decoderFragment.open();

  }


  /**
   * Start decoding and deliver the results to the listener.
   * @param listener  results listener
   */
  @Override
  public void startDecoding(ResultListener listener) {
    // Stores the listener first so results from the decoder callback can be routed to it; an
    // unavailable scanner returns without starting the decoder.
    if (!_isScannerAvailable) {
      return;
    }

    resultListener = listener;
    decoderLibrary.startDecoding();
  }

  /**
   * Start a scan using the camera
   * Bring up a fullscreen window.
   * @param listener results listener
   */
  public void startFullScreen(ResultListener listener) {

    if (!_isScannerAvailable) {
      return;
    }

    resultListener = listener;
    decoderFragment = DecoderFragment.getInstance((Activity)_context);
    decoderFragment.addFragmentListener(fragmentListener);
    decoderFragment.setDecoderEventListener(decoderEventListener);
    decoderFragment.setSplitLayout(false);
    splitLayoutEnabled = false;
    decoderFragment.open();
  }

  /**
   * Bring up the decoder view at the given position using the split layout.
   * @param listener results listener
   */
  public void startFullScreen(ResultListener listener, int top, int left, int width, int height, int toleranceLevel) {
    if (!_isScannerAvailable) {
      return;
    }

    resultListener = listener;
    decoderFragment = DecoderFragment.getInstance((Activity)_context, top, left, width, height);
    decoderFragment.addFragmentListener(fragmentListener);
    decoderFragment.setDecoderEventListener(decoderEventListener);
    decoderFragment.setSplitLayout(true);
    decoderFragment.setToleranceLevel(toleranceLevel);
    splitLayoutEnabled = true;
    decoderFragment.open();
  }

  /**
   * Gives the fragment a caller-supplied View through setView before opening, instead of attaching
   * to a container.
   */
  public void startFullScreen(View view, ResultListener listener) {

    if (!_isScannerAvailable) {
      return;
    }

    resultListener = listener;
    decoderFragment = DecoderFragment.getInstance((Activity)_context);
    decoderFragment.addFragmentListener(fragmentListener);
    decoderFragment.setDecoderEventListener(decoderEventListener);
    decoderFragment.setSplitLayout(false);
    splitLayoutEnabled = false;
    decoderFragment.setView(view);

    decoderFragment.open();
  }

  /**
   * Requests the split screen. Sizes arrive in dp and are converted to pixels here; the layout
   * itself is built later on the main thread by SplitScreenTask.
   */
  public void startSplitScreen(View view, int aimWidth, int aimHeight, int upsideMargin) {

    // A non-null splitView means a split screen was already requested, so repeated calls do
    // nothing.
    if (splitView != null) {
      return;
    }

    if (!_isScannerAvailable) {
      return;
    }


    // splitView is set before the post, so a second call made before the task runs is already
    // rejected.
    splitView = view;
    final int _aimWidth = (int)Utils.dp2px(aimWidth,_context);
    final int _aimHeight = (int)Utils.dp2px(aimHeight,_context);
    final int _upsideMargin = (int)Utils.dp2px(upsideMargin,_context);
    // Android views may only be changed on the main thread, so the layout work is posted to the
    // main looper rather than done on the caller's thread.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new SplitScreenTask(this,view, _aimWidth, _aimHeight, _upsideMargin));

  }

  /**
   * Builds the split screen: inflates the layout, wires zoom, flash and back buttons, moves the
   * host view into the layout, wraps the camera preview in a BoundedLayout, sets the region of
   * interest and starts the preview. Must run on the main thread.
   */
  public static void setupSplitLayout(CameraScanner scanner, View cordovaView, int width, int height, int margin) {

    scanner.splitLayout = null;
    if (scanner._isScannerAvailable) {
      // Lets the inflated layout load vector drawables through AppCompat.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

      scanner.splitLayout = (ViewGroup) LayoutInflater.from(scanner._context).inflate(R.layout.split_layout, null);
    }

    scanner.previewContainer = scanner.splitLayout.findViewById(R.id.ll_split_preview);

    ViewGroup flashZoomContainer = scanner.splitLayout.findViewById(R.id.ll_preview_container);
    scanner.zoomButton = scanner.splitLayout.findViewById(R.id.iv_zoom);
    scanner.flashButton = scanner.splitLayout.findViewById(R.id.iv_flash);
    // Buttons for features the camera lacks stay in the layout but are made invisible, so the
    // surrounding layout keeps its spacing.
    scanner.zoomButton.setVisibility(scanner.decoderLibrary.isZoomSupported() ? View.VISIBLE : View.INVISIBLE);
    scanner.flashButton.setVisibility(scanner.decoderLibrary.hasTorch() ? View.VISIBLE : View.INVISIBLE);
    scanner.zoomButton.setOnClickListener(scanner.zoomClickListener);
    scanner.flashButton.setOnClickListener(scanner.flashClickListener);

    ViewGroup vp;
    // The host view's parent is cast to FrameLayout or LinearLayout; any other parent type fails
    // the LinearLayout cast with a ClassCastException.
    if (cordovaView.getParent() instanceof FrameLayout){
      vp =  (FrameLayout) cordovaView.getParent();
    }
    else {
      vp =  (LinearLayout) cordovaView.getParent();
    }

    // Clearing the parent first detaches the host view; Android refuses to add a view to a new
    // parent while it still has one, so this must precede cordovaContainer.addView.
    vp.removeAllViews();

    // The camera preview is wrapped in a layout built with the given width, height and margin
    // before going into the preview container.
    RelativeLayout bounds = new BoundedLayout(scanner._context, width, height, margin);
    bounds.addView(scanner.decoderLibrary.getCameraPreview());
    scanner.previewContainer.addView(bounds);
    ViewGroup cordovaContainer = scanner.splitLayout.findViewById(R.id.ll_cordova_container);
    cordovaContainer.addView(cordovaView);
    // The split layout takes the host view's former place in the original parent.
    vp.addView(scanner.splitLayout);

    AppCompatImageView backButton = scanner.splitLayout.findViewById(R.id.iv_back);
    backButton.setOnClickListener(new BackButtonListener(scanner));

    // Needs splitLayout to be filled, so it runs only after inflation.
    scanner.updateAimView(scanner.aimSettings.aimStyle);

    // Places a region of the given width with its left edge at 640 minus half the width: a width
    // of 400 gives left 440, so the region spans 440 to 840 with height 720 from the top.
    int roi = 640 - width / 2;
    if (scanner._isScannerAvailable) {
      scanner.decoderLibrary.regionOfInterestHeight(720);
      scanner.decoderLibrary.regionOfInterestLeft(roi);
      scanner.decoderLibrary.regionOfInterestTop(0);
      scanner.decoderLibrary.regionOfInterestWidth(width);
      scanner.decoderLibrary.ensureRegionOfInterest(true);
    }
    // The preview starts only after the region of interest has been applied.
    scanner.decoderLibrary.startCameraPreview();

  }

  /**
   * A scale of 0 means step the zoom once through zoom(); any other scale is sent straight to the
   * decoder together with forceZoom.
   */
  public void setCameraZoom(boolean forceZoom, float scale) {
    if (scale == 0) {
      zoom();
    } else {
      decoderLibrary.setCameraZoom(forceZoom, scale);
    }
  }

  /**
   * Turn ON/OFF Camera Flash
   */
  public void toggleFlash() {
    // Flips torchOn only when the camera has a torch, so the field stays false on devices without
    // one.
    if (!_isScannerAvailable) {
      return;
    }

    if (decoderLibrary.hasTorch()) {
      torchOn = !torchOn;
      decoderLibrary.setTorch(torchOn);
    }
  }

  /**
   * The setting is stored even with no fragment open, and applyDecoderSettings applies it to the
   * next fragment.
   */
  public void ar_showVisualizeBarcodes(boolean visualizeBarcodes) {
    highlightBarcodes = visualizeBarcodes;
    if(decoderFragment != null)
      decoderFragment.enableHighlightBarcodes(highlightBarcodes);
  }

  /**
   * Does nothing until a fragment exists; otherwise the named property and its values go to the
   * fragment's data overlay.
   */
  public void setData(String propertyName, JSONArray propertyValue) {
    if (decoderFragment != null) {
      decoderFragment.getDataOverlay().setData(propertyName, propertyValue);
    }
  }

  public void enableAugmentedReality(boolean enable) {
  }

  /**
   * Show or hide the control buttons
   * @param showBarcodes
   */
  public void enableControlButtons(boolean showBarcodes) {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new ControlButtonsTask(this, showBarcodes));
  }

  /**
   * Change the beep sound
   * @param filename
   */
  public void changeBeepPlayerSound(String filename) {
    if (decoderLibrary != null){
      decoderLibrary.changeBeepPlayerSound(filename);
    }
  }

  @Override
  public void enableBeepPlayer(boolean enableBeepPlayer) {
    if (decoderLibrary != null) {
      decoderLibrary.enableBeepPlayer(enableBeepPlayer);
    }
  }

  /**
   * Activate licenses for CortexEDK
   */
  public void activateEDKLicense(String filename, String customerid) {
    Log.d(TAG, "activateEDKLicense");
    ResultObject result = new ResultObject("activateEDKLicense");

    try {
      decoderLibrary.setEDKCustomerID(customerid);
      // The name "key-file" is special: the key text is read from the app's assets as
      // key-file.txt.
      if (filename.equals("key-file")) {
        String extendedLicense = Utils.readFileFromAssets(_context, filename + ".txt");
        // An empty file or the unedited placeholder text is reported as an invalid key and nothing
        // is activated.
        if (extendedLicense.equals("") || extendedLicense.equals("YOUR-KEY-HERE")) {
          result.setError(1);
          result.setStringValue("invalid license key");
          notifyListener(result);
          Log.e(TAG, "activateEDKLicense - invalid license key");
        } else {
          // The file's text is reversed character by character before activation, so the asset
          // stores the key back to front: "abc" in the file is sent as "cba".
          decoderLibrary.activateLicense(new StringBuilder(extendedLicense).reverse().toString());
          return;
        }
      } else {
        // Any other filename value is passed to activateLicense unchanged.
        decoderLibrary.activateLicense(filename);
        return;
      }
    } catch (Exception e) {
      // Any exception, including one from reading the asset, is reported with its message as error
      // 1 instead of being thrown to the caller.
      e.printStackTrace();
      result.setError(1);
      result.setStringValue(e.getMessage());
      notifyListener(result);
    }
  }

  /**
   * Enable continuous scanning
   * @param continuousScan
   */
  public void enableContinuousScan(boolean continuousScan) {
    // The flag is stored only when a decoder exists; the handler classes read it through
    // getContinuousScan.
    if (decoderLibrary != null) {
      this.continuousScan = continuousScan;
    }
  }

  /**
   * Enable or disable AIM
   * @param isEnabled
   */
  public void showAim(boolean isEnabled) {
    if (controlOverlay == null && !isSplitOverlayShown) {
      boolean splitScreenShown = isSplitScreenShown;
    }
  }

  /**
   * Set symbology properties
   * @param property [{"symbology":"Code39"},[{"key":"enabled","value":true}...]]
   */
  @Override
  public void setSymbologyProperties(JSONArray property) {
    // Expects a JSON array whose entry 0 is an object naming a SymbologyType constant under
    // "symbology", and whose entry 1 is an array of key/value objects. Only the first key/value
    // pair is used, and only when its key is "enabled".
    try {
      // valueOf needs the exact enum constant name; an unknown name throws
      // IllegalArgumentException, which the JSONException handler below does not catch.
      SymbologyType type = SymbologyType.valueOf(((JSONObject) property.get(0)).get("symbology").toString());
      switch (type) {
        case SymbologyType_AustraliaPost: {
          Symbologies.AustraliaPostProperties _props = new Symbologies.AustraliaPostProperties();
          // A first pair with any other key leaves the symbology unchanged; a "value" that is not
          // a JSON boolean fails the Boolean cast.
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Aztec: {
          Symbologies.AztecProperties _props = new Symbologies.AztecProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_BC412: {
          Symbologies.BC412Properties _props = new Symbologies.BC412Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_CanadaPost: {
          Symbologies.CanadaPostProperties _props = new Symbologies.CanadaPostProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Codabar: {
          Symbologies.CodabarProperties _props = new Symbologies.CodabarProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_CodablockF: {
          Symbologies.CodablockFProperties _props = new Symbologies.CodablockFProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code32: {
          Symbologies.Code32Properties _props = new Symbologies.Code32Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code11: {
          Symbologies.Code11Properties _props = new Symbologies.Code11Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code39: {
          Symbologies.Code39Properties _props = new Symbologies.Code39Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code49: {
          Symbologies.Code49Properties _props = new Symbologies.Code49Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code93: {
          Symbologies.Code93Properties _props = new Symbologies.Code93Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        // All four DataBar variants share one properties object, so enabling or disabling any one
        // of them applies through the same GS1DataBar14Properties call.
        case SymbologyType_DataBarExpanded:
        case SymbologyType_DataBarExpandedStacked:
        case SymbologyType_DataBarLimited:
        case SymbologyType_DataBarStacked: {
          Symbologies.GS1DataBar14Properties _props = new Symbologies.GS1DataBar14Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Straight2of5: {
          Symbologies.Straight2of5Properties _props = new Symbologies.Straight2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_DC: {
          Symbologies.DotCodeProperties _props = new Symbologies.DotCodeProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_DutchPost: {
          Symbologies.DutchPostProperties _props = new Symbologies.DutchPostProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_EAN8: {
          Symbologies.EAN8Properties _props = new Symbologies.EAN8Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_EAN13: {
          Symbologies.EAN13Properties _props = new Symbologies.EAN13Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_GridMatrix: {
          Symbologies.GridMatrixProperties _props = new Symbologies.GridMatrixProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_HanXin: {
          Symbologies.HanXinCodeProperties _props = new Symbologies.HanXinCodeProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_HongKong2of5: {
          Symbologies.HongKong2of5Properties _props = new Symbologies.HongKong2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_IATA2of5: {
          Symbologies.IATA2of5Properties _props = new Symbologies.IATA2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Interleaved2of5: {
          Symbologies.Interleaved2of5Properties _props = new Symbologies.Interleaved2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_USPSIntelligentMail: {
          Symbologies.USPSIntelligentMailProperties _props = new Symbologies.USPSIntelligentMailProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_JapanMail: {
          Symbologies.JapanPostProperties _props = new Symbologies.JapanPostProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_KoreaPost: {
          Symbologies.KoreaPostProperties _props = new Symbologies.KoreaPostProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_NEC2of5: {
          Symbologies.NEC2of5Properties _props = new Symbologies.NEC2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Matrix2of5: {
          Symbologies.Matrix2of5Properties _props = new Symbologies.Matrix2of5Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_PDF417: {
          Symbologies.PDF417Properties _props = new Symbologies.PDF417Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Pharmacode: {
          Symbologies.PharmacodeProperties _props = new Symbologies.PharmacodeProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_MSIPlessy: {
          Symbologies.MSIPlesseyProperties _props = new Symbologies.MSIPlesseyProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Plessy: {
          Symbologies.PlesseyProperties _props = new Symbologies.PlesseyProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_QRMicro: {
          Symbologies.MicroQRProperties _props = new Symbologies.MicroQRProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_RoyalMail: {
          Symbologies.RoyalMailProperties _props = new Symbologies.RoyalMailProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Telepen: {
          Symbologies.TelepenProperties _props = new Symbologies.TelepenProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Trioptic: {
          Symbologies.TriopticProperties _props = new Symbologies.TriopticProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_UPCA: {
          Symbologies.UPCAProperties _props = new Symbologies.UPCAProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_UPCE: {
          Symbologies.UPCEProperties _props = new Symbologies.UPCEProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_UPU: {
          Symbologies.UPUProperties _props = new Symbologies.UPUProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_USPSPlanet: {
          Symbologies.USPSPlanetProperties _props = new Symbologies.USPSPlanetProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_USPSPostnet: {
          Symbologies.USPSPostnetProperties _props = new Symbologies.USPSPostnetProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_Code128: {
          Symbologies.Code128Properties _props = new Symbologies.Code128Properties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_DataMatrix: {
          Symbologies.DataMatrixProperties _props = new Symbologies.DataMatrixProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        case SymbologyType_QR: {
          Symbologies.QRProperties _props = new Symbologies.QRProperties();
          if (((JSONObject) ((JSONArray) property.get(1)).get(0)).get("key").equals("enabled")) {
            _props.setEnabled(_context, (Boolean) ((JSONObject) ((JSONArray) property.get(1)).get(0)).get("value"));
            break;
          }
          break;
        }
        // A symbology with no case here is accepted without any change.
        default: {
          break;
        }
      }
    } catch (JSONException e) {
      // Malformed JSON such as a missing index or key is only logged, and the settings stay as
      // they were.
      Log.d(TAG, e.getMessage());
    }
  }

  /**
   * Set the type of the aim style
   * @param aimStyle
   */
  public void setAimStyle(int aimStyle, int aimWidth, int aimHeight, int upsideMargin) {
    // Stores the style by its ordinal, so 0 selects the first AimStyle constant; an index outside
    // the enum's range throws ArrayIndexOutOfBoundsException.
    if (aimSettings != null) {
      aimSettings.aimStyle = ControlOverlay.AimStyle.values()[aimStyle];
      aimSettings.aimWidth = aimWidth;
      aimSettings.aimHeight = aimHeight;
      aimSettings.aimMargin = upsideMargin;
    }

    if (controlOverlay != null) {

    }
    // The visible aim is redrawn only when a split screen or split overlay is showing; otherwise
    // the stored settings wait for the next layout or applyDecoderSettings.
    if (isSplitScreenShown || isSplitOverlayShown) {
      final Handler handler = new Handler(Looper.getMainLooper());

      handler.post(new AimStyleUpdater(this));
    }
  }

  /**
   * Start a scan using the camera
   * Bring up an overlay window.
   * @param x     left position of the view
   * @param y     top position of the view
   * @param width
   * @param height
   */
  public void startSplitOverlay(View view, int x, int y, int width, int height) {
    // Opens a fragment at a caller-chosen rectangle given in dp. Unlike the positioned
    // startFullScreen, it does not store a result listener or change splitLayoutEnabled.
    if (!_isScannerAvailable) {
      return;
    }

    // Each dp value is converted to pixels and kept in the overlay fields before the fragment is
    // created from them.
    overlayTop = (int)Utils.dp2px(y,_context);
    overlayLeft = (int)Utils.dp2px(x,_context);
    overlayWidth = (int)Utils.dp2px(width,_context);
    overlayHeight = (int)Utils.dp2px(height, _context);
    decoderFragment = DecoderFragment.getInstance((Activity)_context, overlayTop, overlayLeft, overlayWidth, overlayHeight);
    decoderFragment.addFragmentListener(fragmentListener);
    decoderFragment.setDecoderEventListener(decoderEventListener);
    decoderFragment.open();
  }

  /**
   * Dismiss a controlled scan
   */
  @Override
  public void stopDecoding() {
    // Stops decoding only; the camera preview and any open view stay in place.
    if (!_isScannerAvailable) {
      return;
    }

    decoderLibrary.stopDecoding();
  }

  /**
   * Destroy the camera preview
   */
  public void stopCameraPreview() {
    // Closes whichever scan UI is open. A split overlay takes precedence, then a split screen, and
    // otherwise the full-screen fragment if one was created.
    if (!_isScannerAvailable) {
      return;
    }

    if (isSplitOverlayShown) {
      removeSplitOverlay();
    } else if (isSplitScreenShown) {

      if (_isScannerAvailable ) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The split-screen teardown changes views, so it is posted to the main looper like the
        // setup was.
        handler.post(new CloseOverlayTask(this));
      }

    } else {
      if (decoderFragment != null) {
        decoderFragment.close();
      }
    }
  }

  /**
   * Converts a decoder enum value into the library's own SymbologyType by its constant name;
   * returns null when the scanner is unavailable.
   */
  public app.captureid.captureidlibrary.util.SymbologyType toSymbologyType(Object symbology) {
    if (!_isScannerAvailable) {
      return null;
    }

    // The argument must be a decoder SymbologyType; any other object fails this cast with a
    // ClassCastException.
    SymbologyType type = (SymbologyType)symbology;

    return new app.captureid.captureidlibrary.util.SymbologyType(type.name());
  }

  @Override
  public void enableAllDecoders(boolean state) {
    if (!_isScannerAvailable) {
      Log.e(TAG, "scan device not available");
      return;
    }

    // Only symbologies the license covers are switched, each through Configuration with the same
    // state.
    for (SymbologyType item : decoderLibrary.getLicensedSymbologies()) {
      Configuration.enableDecoder(_context, item, state);
    }
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * Forwarded to the decoder only when one exists.
   */
  public void enableVibrateOnScan(boolean vibrate) {
    if (decoderLibrary != null) {
      decoderLibrary.enableVibrateOnScan(vibrate);
    }
  }

  /**
   * Configures the CortexDecoderLibrary's "decoder tolerance"
   * @param decoderToleranceLevel
   */
  public void setDecoderToleranceLevel(int decoderToleranceLevel) {
    // Forwarded directly; applyDecoderSettings may overwrite this value with 0 or 10 when a
    // full-screen fragment is set up.
    if (decoderLibrary != null) {
      decoderLibrary.setDecoderToleranceLevel(decoderToleranceLevel);
    }
  }

  /**
   * Enable or disable low contrast decoding
   * @param enableLowContrast
   */
  public void lowContrastDecodingEnabled(boolean enableLowContrast) {
    if (decoderLibrary != null) {
      decoderLibrary.lowContrastDecodingEnabled(enableLowContrast);
    }
  }

  /**
   * Set the aim size.
   * @param barcodeWidth
   * @param barcodeHeight
   * @param hFactor
   */
  public void setAimSize(int barcodeWidth, int barcodeHeight, int hFactor) {
    new Size((int) Utils.dp2px(barcodeWidth, _context), (int) Utils.dp2px(barcodeHeight, _context));
    if (controlOverlay == null && !isSplitOverlayShown) {
      boolean splitScreenShown = isSplitScreenShown;
    }
  }

  /**
   * Set barcodes to be read for multiple barcode readings.
   * @param numberOfBarcodesToDecode The number of barcodes to decode.
   */
  @Override
  public void setNumberOfBarcodesToDecode(int numberOfBarcodesToDecode) {
    // Passed through only when the scanner is available.
    if (!_isScannerAvailable) {
      return;
    }

    decoderLibrary.setNumberOfBarcodesToDecode(numberOfBarcodesToDecode);
  }

  public void setPicklistMode(boolean picklistModeEnabled) {

    // Stored first so a fragment created later picks the mode up through applyDecoderSettings.
    aimSettings.picklistMode = picklistModeEnabled;

    if (decoderFragment != null) {
      decoderFragment.setPicklistMode(picklistModeEnabled);
    }
  }

  /**
   * Static getters and setters used by the handler classes to read and change this scanner's
   * state; the setters return the value they just stored.
   */
  public static boolean getScanning(CameraScanner _this) {
    return _this.scanning;
  }

  public static DecoderFragment getDecoderFragment(CameraScanner _this) {
    return _this.decoderFragment;
  }

  public static Animation getHideAnimation(CameraScanner _this) {
    return _this.hideAnimation;
  }

  public static ViewGroup getSplitLayout(CameraScanner _this) {
    return _this.splitLayout;
  }

  public static Animation getShowAnimation(CameraScanner _this) {
    return _this.showAnimation;
  }

  public static View getSplitView(CameraScanner _this) {
    return _this.splitView;
  }

  public static boolean getSplitOverlayShown(CameraScanner _this) {
    return _this.isSplitOverlayShown;
  }

  public static CortexDecoderLibrary getDecoderLibrary(CameraScanner _this) {
    return _this.decoderLibrary;
  }

  public static AimSettings getAimSettings(CameraScanner _this) {
    return _this.aimSettings;
  }

  public static boolean getSplitScreenShown(CameraScanner _this) {
    return _this.isSplitScreenShown;
  }

  public static AppCompatImageView getZoomButton(CameraScanner _this) {
    return _this.zoomButton;
  }

  public static AppCompatImageView getFlashButton(CameraScanner _this) {
    return _this.flashButton;
  }

  public static FragmentListener getFragmentListener(CameraScanner _this) {
    return _this.fragmentListener;
  }

  public static ResultListener getResultListener(CameraScanner _this) {
    return _this.resultListener;
  }

  public static boolean getContinuousScan(CameraScanner _this) {
    return _this.continuousScan;
  }

  public static BarcodeDataList getBarcodeDataList(CameraScanner _this) {
    return _this.barcodeDataList;
  }

  public static SimpleDateFormat getDateFormat(CameraScanner _this) {
    return _this.dateFormat;
  }

  public static boolean setScanning(CameraScanner _this, boolean scan) {
    _this.scanning = scan;

    return _this.scanning;
  }

  public static boolean setSplitOverlayShown(CameraScanner _this, boolean splitOverlayShown) {
    _this.isSplitOverlayShown = splitOverlayShown;

    return _this.isSplitOverlayShown;
  }

  /**
   * Same as calling removeSplitOverlay, which posts the teardown to the main thread.
   */
  public static void hideSplitOverlay(CameraScanner _this) {
    _this.removeSplitOverlay();
  }

  public static View setSplitView(CameraScanner _this, View view) {
    _this.splitView = view;

    return _this.splitView;
  }

  /**
   * Pushes the stored settings to the current fragment: picklist mode, a tolerance picked from
   * picklist mode, aim geometry and barcode highlighting. The last two calls need decoderFragment
   * to be non-null.
   */
  public static void applyDecoderSettings(CameraScanner _this) {

    if (_this.decoderFragment != null) {
      _this.decoderFragment.setPicklistMode(_this.aimSettings.picklistMode);
    }

    // In non-split layouts picklist mode sets the decoder tolerance to 0 and normal mode sets 10;
    // the split layout keeps the tolerance passed by startFullScreen.
    if (!_this.splitLayoutEnabled) {
      if(_this.aimSettings.picklistMode) {
        _this.decoderLibrary.setDecoderToleranceLevel(0);
      }
      else {
        _this.decoderLibrary.setDecoderToleranceLevel(10);
      }
    }

    _this.decoderFragment.setAimStyle(_this.aimSettings.aimStyle, _this.aimSettings.aimWidth,
            _this.aimSettings.aimHeight, _this.aimSettings.aimMargin);
    _this.decoderFragment.enableHighlightBarcodes(_this.highlightBarcodes);

  }

  public static void applyAimStyle(CameraScanner _this, ControlOverlay.AimStyle aimStyle) {
    _this.updateAimView(aimStyle);
  }

  /**
   * Stops any pending growth step and discards the timer.
   */
  public static void stopGrowTimer(CameraScanner _this) {
    _this.cancelTimers();
  }

  /**
   * One growth step: widens the region of interest by 20 on each side, applies it, then either
   * stops or schedules the next step after growIntervalMs.
   */
  public static void growRegionOfInterest(CameraScanner _this) {

    _this.roiLeft -= 20;
    _this.roiTop -= 20;
    _this.roiRight += 20;
    _this.roiBottom += 20;
    // The decoder receives all four edges in one call, with the final flag set to true.
    _this.decoderLibrary.setRegionOfInterest(_this.roiLeft, _this.roiTop, _this.roiRight, _this.roiBottom, true);

    // Growth stops once the bottom edge passes 400. Starting from roiBottom 300, the steps give
    // 320, 340, 360, 380, 400 and 420, so the sixth step stops the timer, since 400 alone is not
    // greater than 400.
    if (_this.roiBottom > 400) {
      _this.cancelTimers();
      Log.d(TAG, "GrowROITimer stopped");
    } else {
      _this.startGrowTimer(_this.growIntervalMs);
    }
  }

  /**
   * Non-static inner class, so each instance belongs to one scanner; the aim style starts as
   * AIMSTYLE_NONE, which hides every aim view.
   */
  public class AimSettings {
    public boolean picklistMode = false;
    public ControlOverlay.AimStyle aimStyle = ControlOverlay.AimStyle.AIMSTYLE_NONE;
    public int aimWidth;
    public int aimHeight;
    public int aimMargin;

  }

  /**
   * Hides all seven aim views in the split layout, then shows the one matching the style, so at
   * most one is visible. splitLayout must already be inflated.
   */
  public final void updateAimView(ControlOverlay.AimStyle aimStyle) {
    splitLayout.findViewById(R.id.ll_aim_rect).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_line).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_square).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_cross).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_extcross).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_corners).setVisibility(View.GONE);
    splitLayout.findViewById(R.id.ll_aim_dot).setVisibility(View.GONE);

    // AIMSTYLE_BAR maps to the line view; AIMSTYLE_NONE and any other style fall to default and
    // leave every aim view hidden.
    switch (aimStyle) {
      case AIMSTYLE_DOT: {
        splitLayout.findViewById(R.id.ll_aim_dot).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_CROSS: {
        splitLayout.findViewById(R.id.ll_aim_cross).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_EXTCROSS: {
        splitLayout.findViewById(R.id.ll_aim_extcross).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_CORNERS: {
        splitLayout.findViewById(R.id.ll_aim_corners).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_RECTANGLE: {
        splitLayout.findViewById(R.id.ll_aim_rect).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_SQUARE: {
        splitLayout.findViewById(R.id.ll_aim_square).setVisibility(View.VISIBLE);
        break;
      }
      case AIMSTYLE_BAR: {
        splitLayout.findViewById(R.id.ll_aim_line).setVisibility(View.VISIBLE);
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Posted to the main looper because HideSplitOverlayTask changes views; nothing happens when the
   * scanner is unavailable.
   */
  public final void removeSplitOverlay() {

    if (!_isScannerAvailable) {
      return;
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new HideSplitOverlayTask(this));
  }


  /**
   * Steps the zoom up by zoomStep and wraps to the lowest ratio past maxZoom. With ratios starting
   * at 1.0, step 0.5 and max 3.0, repeated calls give 1.5, 2.0, 2.5, 3.0, then 1.0.
   */
  public void zoom(){
    if (!_isScannerAvailable) {
      return ;
    }

    // The step is allowed to land exactly on maxZoom; only a step that would exceed it wraps
    // around.
    if (currentZoom + zoomStep <= maxZoom) {
      currentZoom += zoomStep;
    } else {
      currentZoom = zoomRatios[0];
    }

    // Zoom is forced only when away from the lowest ratio, so the wrap back to zoomRatios[0] also
    // turns forced zoom off.
    decoderLibrary.setCameraZoom(currentZoom == zoomRatios[0] ? false : true, currentZoom);
  }

  /**
   * A cancelled java.util.Timer cannot schedule again, so both references are cleared and
   * startGrowTimer builds a new Timer next time.
   */
  public final void cancelTimers() {
    if (growTimer != null) {
      growTimer.cancel();
      growTimer = null;
    }

    if (growTask != null) {
      growTask.cancel();
      growTask = null;
    }
  }

  /**
   * Schedules one growth step after ms milliseconds. It is a one-shot schedule, and further steps
   * come from growRegionOfInterest calling back here.
   */
  public void startGrowTimer(long ms) {
    if (growTimer == null) {
      growTimer = new Timer();
    }
    // Cancels any step still pending, so only one is queued at a time, and purges cancelled tasks
    // from the timer's queue.
    if (growTask != null) {
      growTask.cancel();
      growTimer.purge();
    }
    // A TimerTask can be scheduled only once, so each step needs a new GrowRoiTask.
    growTask = new GrowRoiTask(this);

    growTimer.schedule(growTask, ms);
  }

}
