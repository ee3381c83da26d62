/*
 * Robolectric tests of CameraScanner's split modes, run with the TorchAndZoom camera shadow. They
 * cover the split layout that takes the host view's place in the content view, with its flash,
 * zoom, aim and back controls and the region of interest it sets on the decoder. They also cover
 * the bounded split overlay and opening the split screen after a full screen has closed. Setup
 * puts a TextView host into a FrameLayout content view before the scanner is fetched. Teardown
 * closes the decoder and clears the static CameraScanner and DecoderFragment instances.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.captureid.captureidlibrary.overlays.ControlOverlay;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import com.quasavex.CameraFeed;
import com.quasavex.Frames;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.symbology.Symbologies;

import example.ScanExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeed.TorchAndZoom.class)
public class SplitScreenTest {
  private Activity activity;
  private CameraScanner scanner;
  private FrameLayout content;
  private TextView host;

  @Before
  public void open() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CameraFeed.installCamera1(activity);
    content = new FrameLayout(activity);
    host = new TextView(activity);
    content.addView(host);
    activity.setContentView(content);
    scanner = CameraScanner.getInstance(activity);
  }

  @After
  public void close() {
    scanner.getDecoder().closeSharedObject();
    CameraScanner.sInstance = null;
    DecoderFragment.sharedInstance = null;
  }

  /** A region-of-interest field of the decoder library. */
  private Object field(String name) throws ReflectiveOperationException {
    // Reads a private field by reflection; a renamed field makes getDeclaredField throw
    // NoSuchFieldException, which is a ReflectiveOperationException.
    Field field = CortexDecoderLibrary.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(scanner.getDecoder());
  }

  @Test
  public void splitScreenHoldsPreviewAndHostWithItsControlsAndRegion() throws Exception {
    scanner.setAimStyle(ControlOverlay.AimStyle.AIMSTYLE_CROSS.ordinal(), 100, 50, 0);
    scanner.startSplitScreen(host, 200, 100, 10);
    shadowOf(Looper.getMainLooper()).idle();
    // The split layout becomes the first child of content, and the host moves into its
    // ll_cordova_container.
    View split = content.getChildAt(0);
    assertSame(split, scanner.splitLayout);
    assertSame(split.findViewById(R.id.ll_cordova_container), host.getParent());
    assertEquals(View.VISIBLE, split.findViewById(R.id.iv_zoom).getVisibility());
    assertEquals(View.VISIBLE, split.findViewById(R.id.iv_flash).getVisibility());
    assertEquals(View.VISIBLE, split.findViewById(R.id.ll_aim_cross).getVisibility());
    // With the cross aim style the dot is GONE here, whereas the full screen in the other tests
    // leaves it INVISIBLE.
    assertEquals(View.GONE, split.findViewById(R.id.ll_aim_dot).getVisibility());

    // Arrays.asList boxes the ints and the boolean, so each reflected value is compared by equals
    // with an Integer or a Boolean.
    assertEquals(Arrays.asList(540, 0, 200, 720, true), Arrays.asList(field("roiLeft"), field("roiTop"), field("roiWidth"),
        field("roiHeight"), field("ensureRoi")));

    Camera camera = CameraFeed.camera(scanner.getDecoder());
    CameraFeed.createSurface(scanner.getDecoder().getCameraPreview());
    split.findViewById(R.id.iv_flash).performClick();
    assertEquals("torch", camera.getParameters().getFlashMode());
    // Ratios 1.0, 1.5, 2.0 and 3.0 step by 0.5: 1.5, 2.0, 2.5 (still step 2), 3.0.
    int[] steps = new int[4];
    for (int tap = 0; tap < 4; tap++) {
      split.findViewById(R.id.iv_zoom).performClick();
      // The zoom index is read right after each tap, so a repeated 2 marks a tap that left the
      // index unchanged.
      steps[tap] = camera.getParameters().getZoom();
    }
    assertEquals("[1, 2, 2, 3]", Arrays.toString(steps));

    // Back removes the split layout and returns the host to content as its direct child.
    split.findViewById(R.id.iv_back).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(content, host.getParent());
  }

  @Test
  public void splitOverlayOpensBoundedAndIsRemoved() throws Exception {
    scanner.startSplitOverlay(host, 0, 40, 300, 200);
    shadowOf(Looper.getMainLooper()).idle();
    // The split overlay is a DecoderFragment under the "decoder" tag whose view is a
    // BoundedLayout; after removal both the fragment and its view are gone.
    DecoderFragment fragment = (DecoderFragment) activity.getFragmentManager().findFragmentByTag("decoder");
    assertTrue(fragment.getView() instanceof BoundedLayout);
    scanner.removeSplitOverlay();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(activity.getFragmentManager().findFragmentByTag("decoder"));
    assertNull(fragment.getView());
  }

  @Test
  public void splitScreenOpensAfterTheFullScreenClosedByItsBackButtonOrStopCameraPreview() throws Exception {
    // Code 128 is enabled so that both the full-screen and the split-screen frames decode.
    new Symbologies.Code128Properties().setEnabled(activity, true);
    final List<String> results = new ArrayList<>();
    ResultListener listener = new ResultListener() {
      public void onResult(ResultObject result) { results.add(ScanExample.describe(result)); }
    };
    // The first pass closes the full screen with its back button, the second with
    // stopCameraPreview; the split screen must open and decode after either.
    for (boolean backButton : new boolean[] {true, false}) {
      scanner.startFullScreen(listener);
      CameraFeed.idle(10);
      CameraFeed.createSurface(scanner.getDecoder().getCameraPreview());
      CameraFeed.feed(scanner.getDecoder(), Frames.frame(Frames.code(BarcodeFormat.CODE_128, "FULL-" + backButton)));
      CameraFeed.idle(40);
      if (backButton) {
        scanner.decoderFragment.getControlOverlay().getView().findViewById(R.id.iv_back).performClick();
      } else {
        scanner.stopCameraPreview();
      }
      CameraFeed.idle(10);
      scanner.startSplitScreen(host, 1000, 160, 20);
      CameraFeed.idle(10);
      assertSame(scanner.splitLayout.findViewById(R.id.ll_cordova_container), host.getParent());
      scanner.startDecoding(listener);
      // The region of interest starts at x 140; after a blank 160 wide, the code stands at 200 to 480.
      CameraFeed.feed(scanner.getDecoder(), Frames.frame(new BitMatrix(160, 1), Frames.code(BarcodeFormat.CODE_128, "SPLIT-" + backButton)));
      CameraFeed.idle(40);
      scanner.splitLayout.findViewById(R.id.iv_back).performClick();
      CameraFeed.idle(10);
      assertSame(content, host.getParent());
    }
    // Two results per pass, in order: the full-screen code, then the split-screen code, each
    // carrying that pass's flag in its text.
    assertEquals(Arrays.asList("startDecoding error 0 [FULL-true SymbologyType_Code128]",
        "startDecoding error 0 [SPLIT-true SymbologyType_Code128]", "startDecoding error 0 [FULL-false SymbologyType_Code128]",
        "startDecoding error 0 [SPLIT-false SymbologyType_Code128]"), results);
  }
}
