/*
 * A single Robolectric test of SimpleScanner. It fetches the shared scanner, sets a 480 by 800
 * display size, puts the decoder's preview into another parent, and starts the scanner on a
 * ConstraintLayout. It checks that the preview moves into a wrapper inside that layout sized to
 * the display, that the camera previews, and that closeSharedObject stops the preview and makes
 * getSharedObject return a new instance.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quasavex.CameraFeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleScannerTest {
  /**
   * JUnit creates a new test-class instance for each test, so each test gets its own activity.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private SimpleScanner scanner;

  @After
  public void close() {
    // scanner is set inside the test, which must therefore assign it before teardown closes its
    // decoder.
    scanner.cortexLibrary.closeSharedObject();
  }

  @Test
  public void startScannerMovesThePreviewIntoTheLayoutAtTheDisplaySizeAndCloseMakesANewOneNextTime() throws Exception {
    CameraFeed.installCamera1(activity);
    scanner = SimpleScanner.getSharedObject(activity);
    scanner.setDisplaySize(new Point(480, 800));
    View preview = scanner.cortexLibrary.getCameraPreview();
    // The preview starts inside another parent, so the test can check that startScanner takes it
    // out of there.
    FrameLayout formerParent = new FrameLayout(activity);
    formerParent.addView(preview);
    ConstraintLayout layout = new ConstraintLayout(activity);
    scanner.startScanner(layout);
    CameraFeed.createSurface(preview);
    // The preview sits in a wrapper, and that wrapper's parent is the given layout.
    assertSame(layout, ((View) preview.getParent()).getParent());
    layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    layout.layout(0, 0, 480, 800);
    assertEquals(480, ((View) preview.getParent()).getWidth());
    assertEquals(800, ((View) preview.getParent()).getHeight());
    assertFalse(formerParent.getChildCount() > 0);
    Camera camera = CameraFeed.camera(scanner.cortexLibrary);
    assertTrue(shadowOf(camera).isPreviewing());
    scanner.closeSharedObject();
    assertTrue(CameraFeed.previewStops(camera));
    assertNotSame(scanner, SimpleScanner.getSharedObject(activity));
  }
}
