/*
 * Robolectric tests of CameraScanner's full-screen mode and the DecoderFragment it opens. They
 * cover the overlays it shows, the control buttons that drive torch, zoom and close, the data
 * overlay's WebView, AR finder and selection views, touch velocity tracking, the AR overlay's
 * sensors, and the containers the screen can open in. Each test creates an activity with an
 * installed camera, fetches the scanner and enables Code 128. openFullScreen starts the screen,
 * creates the preview surface and looks the fragment up by its "decoder" tag. Teardown closes the
 * decoder and clears the static CameraScanner and DecoderFragment instances, so each test starts
 * with new ones.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.captureid.captureidlibrary.listeners.SensorControlEventListener;
import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.overlays.ControlOverlay;
import app.captureid.captureidlibrary.overlays.DataOverlay;
import app.captureid.captureidlibrary.overlays.Overlay;
import app.captureid.captureidlibrary.result.BarcodeSelectionView;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;
import app.captureid.captureidlibrary.util.SensorControl;

import com.google.zxing.BarcodeFormat;
import com.quasavex.CameraFeed;
import com.quasavex.Frames;
import com.quasavex.symbology.Symbologies;

import example.ScanExample;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
  private Activity activity;
  private CameraScanner scanner;
  /**
   * Every result as its ScanExample.describe string, in arrival order; tests read index 0 for the
   * first decoded code.
   */
  private final List<String> results = new ArrayList<>();
  private final ResultListener listener = new ResultListener() {
    public void onResult(ResultObject result) { results.add(ScanExample.describe(result)); }
  };

  /**
   * Code 128 is switched on through its properties on the activity, so every CODE_128 frame fed
   * later can decode.
   */
  @Before
  public void open() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CameraFeed.installCamera1(activity);
    scanner = CameraScanner.getInstance(activity);
    new Symbologies.Code128Properties().setEnabled(activity, true);
  }

  /**
   * Without clearing the static instances, the next test would get back a scanner whose decoder
   * has just been closed.
   */
  @After
  public void close() {
    scanner.getDecoder().closeSharedObject();
    CameraScanner.sInstance = null;
    DecoderFragment.sharedInstance = null;
  }

  @Test
  public void fullScreenShowsTheOverlaysAndDeliversAResult() throws Exception {
    DecoderFragment fragment = openFullScreen();
    assertNotNull(fragment.getAROverlay());
    assertNotNull(fragment.getControlOverlay());
    assertNotNull(fragment.getDataOverlay());
    assertNotNull(fragment.getROIOverlay());
    // Reference equality: the camera overlay must hold the decoder's own preview view, not another
    // view.
    assertTrue(fragment.getCameraOverlay().preview == scanner.getDecoder().getCameraPreview());
    CameraFeed.feed(scanner.getDecoder(), Frames.frame(Frames.code(BarcodeFormat.CODE_128, "FULL-1")));
    CameraFeed.idle(40);
    assertEquals("startDecoding error 0 [FULL-1 SymbologyType_Code128]", results.get(0));
  }

  /** Opens the full screen and creates the preview's surface as the window system does. */
  private DecoderFragment openFullScreen() throws InterruptedException {
    // The fragment is looked up only after idle; a lookup that finds nothing under the "decoder"
    // tag returns null, and the caller then fails on its first fragment call.
    scanner.startFullScreen(listener);
    CameraFeed.idle(10);
    CameraFeed.createSurface(scanner.getDecoder().getCameraPreview());
    return (DecoderFragment) activity.getFragmentManager().findFragmentByTag("decoder");
  }

  /**
   * Runs with CameraFeed's TorchAndZoom shadow, under which the flash mode and zoom index set by
   * the buttons are read back from the camera parameters.
   */
  @Test
  @Config(shadows = CameraFeed.TorchAndZoom.class)
  public void controlOverlayButtonsDriveTorchZoomAndClose() throws Exception {
    DecoderFragment fragment = openFullScreen();
    Camera camera = CameraFeed.camera(scanner.getDecoder());
    View controls = fragment.getControlOverlay().getView();
    controls.findViewById(R.id.iv_ctrl_flash).performClick();
    assertEquals("torch", camera.getParameters().getFlashMode());
    // The flash button is marked activated as well as turning on the torch, so its state and the
    // camera agree.
    assertTrue(controls.findViewById(R.id.iv_ctrl_flash).isActivated());
    controls.findViewById(R.id.iv_ctrl_zoom_direct).performClick();
    // The direct-zoom button leads to zoom index 2, and seek bar progress 30 then leads to index
    // 3.
    assertEquals(2, camera.getParameters().getZoom());
    ((SeekBar) controls.findViewById(R.id.sb_zoom)).setProgress(30);
    assertEquals(3, camera.getParameters().getZoom());
    // The back button closes the full screen; after idle, no fragment remains under the "decoder"
    // tag.
    controls.findViewById(R.id.iv_back).performClick();
    CameraFeed.idle(10);
    assertNull(activity.getFragmentManager().findFragmentByTag("decoder"));
  }

  @Test
  public void dataOverlayLoadsTheDataAndButtonsCanBeHidden() throws Exception {
    DecoderFragment fragment = openFullScreen();
    // The {{ seat }} placeholder is filled from the first JSON object, so the WebView is expected
    // to receive "<p>B12</p>".
    scanner.setData("<p>{{ seat }}</p>", new JSONArray("[{\"seat\":\"B12\"}]"));
    scanner.enableControlButtons(false);
    // Idle lets the posted WebView load and the button change run before the checks.
    CameraFeed.idle(5);
    WebView webView = DataOverlay.getWebView(fragment.getDataOverlay());
    // The WebView shadow records the last loadDataWithBaseURL call, which is where the filled
    // template is expected.
    assertEquals("<p>B12</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    // Hiding the control buttons sets their whole ll_camera_controls row to GONE, so it takes no
    // space.
    assertEquals(View.GONE, fragment.getControlOverlay().getView().findViewById(R.id.ll_camera_controls).getVisibility());
  }

  @Test
  public void stopCameraPreviewClosesTheFullScreen() throws Exception {
    openFullScreen();
    Camera camera = CameraFeed.camera(scanner.getDecoder());
    scanner.stopCameraPreview();
    CameraFeed.idle(10);
    assertNull(activity.getFragmentManager().findFragmentByTag("decoder"));
    // stopCameraPreview both removes the fragment and stops the camera preview, the latter checked
    // through CameraFeed.previewStops.
    assertTrue(CameraFeed.previewStops(camera));
  }

  @Test
  public void arOverlayShowsAFinderViewAtTheBarcodeUntilItsTimeout() throws Exception {
    DecoderFragment fragment = openFullScreen();
    // Barcode visualisation is turned on before the frame is fed, so the decoded code gets a
    // finder view on the AR overlay.
    scanner.ar_showVisualizeBarcodes(true);
    CameraFeed.feed(scanner.getDecoder(), Frames.frame(Frames.code(BarcodeFormat.CODE_128, "SEAT-12")));
    CameraFeed.idle(40);
    ViewGroup ar = (ViewGroup) fragment.getAROverlay().getView();
    assertEquals(1, ar.getChildCount());
    BarcodeFinderView finder = (BarcodeFinderView) ar.getChildAt(0);
    // Each pass draws once and expects exactly one path. Between passes, updatePosition gets a
    // copy of the same points, and the drawing must still be a single path on the second pass.
    for (int pass = 0; pass < 2; pass++) {
      Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
      finder.draw(canvas);
      assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
      finder.updatePosition(finder.getPoints().clone(), null, 0);
    }
    // After the longer idle, the finder view has reached its timeout and been taken off the
    // overlay.
    CameraFeed.idle(100);
    assertEquals(0, ar.getChildCount());
  }

  @Test
  public void aBarcodeSelectedOnTheArOverlayIsMarkedOnceUntilUnmarked() throws Exception {
    AROverlay ar = openFullScreen().getAROverlay();
    scanner.ar_showVisualizeBarcodes(true);
    CameraFeed.feed(scanner.getDecoder(), Frames.frame(Frames.code(BarcodeFormat.CODE_128, "SEAT-14")));
    CameraFeed.idle(40);
    ViewGroup root = (ViewGroup) ar.getView();
    // The centre of the finder's rectangle lies on the barcode, so getBarcodeAtPosition finds
    // SEAT-14 there.
    Rect box = ((BarcodeFinderView) root.getChildAt(0)).getRect();
    assertEquals("SEAT-14", ar.getBarcodeAtPosition(box.centerX(), box.centerY()).getBarcode());
    // Marking twice still leaves one child, a BarcodeSelectionView in place of the finder view;
    // unmarking removes it, leaving none.
    ar.markSelection(true);
    ar.markSelection(true);
    CameraFeed.idle(1);
    assertEquals(1, root.getChildCount());
    assertTrue(root.getChildAt(0) instanceof BarcodeSelectionView);
    ar.markSelection(false);
    assertEquals(0, root.getChildCount());
  }

  @Test
  public void overlayTouchesTrackVelocityInTheirOwnTrackerAndOnlyAShortPressClicks() throws Exception {
    final List<String> clicks = new ArrayList<>();
    // handleClick is overridden to record the x of each click rather than act on it, so the test
    // can count clicks.
    AROverlay overlay = new AROverlay() {
      @Override
      public boolean handleClick(View view, float x, float y) {
        clicks.add("click at " + x);
        return true;
      }
    };
    View view = new View(activity);
    overlay.enableVelocityTracking(view, true);
    // First gesture: down at x 10 at 0 ms, move to x 60 at 50 ms, up at 60 ms. 50 px in 50 ms is
    // 1000 px per second, which the overlay logs first under Overlay.TAG; this short press clicks
    // at x 60.
    touch(view, MotionEvent.ACTION_DOWN, 10, 0);
    touch(view, MotionEvent.ACTION_MOVE, 60, 50);
    touch(view, MotionEvent.ACTION_UP, 60, 60);
    assertEquals("X velocity: 1000.0", ShadowLog.getLogsForTag(Overlay.TAG).get(0).msg);
    // A tracker obtained after the first gesture keeps its movements through the next one.
    VelocityTracker other = VelocityTracker.obtain();
    other.addMovement(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    other.addMovement(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
    // Second gesture: a press of 300 ms, from 1000 to 1300 ms, which must not click.
    touch(view, MotionEvent.ACTION_DOWN, 200, 1000);
    Thread.sleep(300);
    touch(view, MotionEvent.ACTION_UP, 200, 1300);
    other.computeCurrentVelocity(1000);
    // 100 px in 100 ms gives 1000 px per second within a tolerance of 1, so the overlay's second
    // gesture has neither reset this tracker nor added to it.
    assertEquals(1000f, other.getXVelocity(), 1f);
    assertEquals(Arrays.asList("click at 60.0"), clicks);
  }

  private static void touch(View view, int action, float x, long time) {
    // The event has down time 0, the given event time, position (x, 10) and meta state 0.
    view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 10, 0));
  }

  @Test
  public void sensorControlOfTheArOverlayHearsItsThreeSensors() throws Exception {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    // ProximitySensorListener counts a reading below the maximum range as near, so the range must
    // be set; with range 5, reading 0 is near.
    shadowOf(proximity).setMaximumRange(5f);
    // The sensors are registered with the manager before the full screen opens, ahead of setting
    // up the AR overlay's sensor control.
    for (Sensor sensor : new Sensor[] {light, gravity, proximity}) {
      shadowOf(sensors).addSensor(sensor);
    }
    DecoderFragment fragment = openFullScreen();
    scanner.ar_showVisualizeBarcodes(true);
    final List<String> events = new ArrayList<>();
    fragment.getAROverlay().sensorControl.addEventListener(new SensorControlEventListener() {
      public void onLightThreshold(boolean low) { events.add("light " + low); }
      public void onMotionThreshold(SensorControl.Coordinates coordinates) { events.add("motion " + coordinates.x); }
      public void onProximityThreshold(boolean near) { events.add("proximity " + near); }
    });
    // Light 2 lux is below the 10 lux threshold, so it reports light true. The first gravity
    // reading is always reported, with x 5. Proximity 0 is below range 5, so it reports near.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {2f}).build(), light);
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {5f, 0f, 0f}).build(), gravity);
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build(), proximity);
    // Idle lets the notifications reach the listener, which records them in the order the events
    // were sent.
    CameraFeed.idle(2);
    assertEquals(Arrays.asList("light true", "motion 5.0", "proximity true"), events);
  }

  @Test
  public void fullScreenOpensInAContainerWithinBoundsOrOnAProvidedView() throws Exception {
    FrameLayout container = new FrameLayout(activity);
    // Opened with a container, the fragment's view becomes a child of that container.
    scanner.startFullScreen(container, listener);
    CameraFeed.idle(5);
    assertSame(container, fragment().getView().getParent());
    scanner.stopCameraPreview();
    CameraFeed.idle(5);
    // Opened with bounds, the fragment's view is a BoundedLayout; each mode is closed with
    // stopCameraPreview before the next opens.
    scanner.startFullScreen(listener, 0, 0, 300, 200, 2);
    CameraFeed.idle(5);
    assertTrue(fragment().getView() instanceof BoundedLayout);
    scanner.stopCameraPreview();
    CameraFeed.idle(5);
    View provided = new FrameLayout(activity);
    // Opened with a provided view, that view itself becomes the fragment's view.
    scanner.startFullScreen(provided, listener);
    CameraFeed.idle(5);
    assertSame(provided, fragment().getView());
  }

  @Test
  public void picklistModeShowsTheScanButtonThatStartsDecoding() throws Exception {
    DecoderFragment fragment = openFullScreen();
    scanner.setPicklistMode(true);
    View scan = fragment.getControlOverlay().getView().findViewById(R.id.ll_scan);
    assertEquals(View.VISIBLE, scan.getVisibility());
    // Decoding is stopped first, so the PICK-1 result can only come from the scan button's click
    // starting it again.
    scanner.stopDecoding();
    scan.performClick();
    CameraFeed.feed(scanner.getDecoder(), Frames.frame(Frames.code(BarcodeFormat.CODE_128, "PICK-1")));
    CameraFeed.idle(40);
    assertEquals("startDecoding error 0 [PICK-1 SymbologyType_Code128]", results.get(0));
  }

  @Test
  public void storedAimStyleAndPicklistApplyWhenTheFullScreenOpens() throws Exception {
    // Aim style and picklist are set before any fragment exists, then applied when the screen
    // opens: cross VISIBLE, dot INVISIBLE rather than GONE, scan button VISIBLE.
    scanner.setAimStyle(ControlOverlay.AimStyle.AIMSTYLE_CROSS.ordinal(), 0, 0, 0);
    scanner.setPicklistMode(true);
    View controls = openFullScreen().getControlOverlay().getView();
    assertEquals(View.VISIBLE, controls.findViewById(R.id.ll_aim_cross).getVisibility());
    assertEquals(View.INVISIBLE, controls.findViewById(R.id.ll_aim_dot).getVisibility());
    assertEquals(View.VISIBLE, controls.findViewById(R.id.ll_scan).getVisibility());
  }

  @Test
  public void anActivityRecreatedAfterTheFullScreenGetsItsOwnDecoderFragment() throws Exception {
    ActivityController<Activity> old = Robolectric.buildActivity(Activity.class).setup();
    // The first activity opens its DecoderFragment and is then paused, stopped and destroyed.
    DecoderFragment.getInstance(old.get()).open();
    CameraFeed.idle(5);
    old.pause().stop().destroy();
    Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
    DecoderFragment fragment = DecoderFragment.getInstance(recreated);
    fragment.open();
    CameraFeed.idle(5);
    // The fragment from getInstance must be the one registered in the recreated activity's
    // manager, with its view placed in that activity's content view.
    assertSame(fragment, recreated.getFragmentManager().findFragmentByTag("decoder"));
    assertSame(recreated.findViewById(android.R.id.content), fragment.getView().getParent());
  }

  private DecoderFragment fragment() {
    return (DecoderFragment) activity.getFragmentManager().findFragmentByTag("decoder");
  }
}
