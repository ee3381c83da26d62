/*
 * Runs the decoder library against Robolectric's Camera1 camera, with frames handed in through the
 * preview callback. Each test starts from a library set up by open(): a back camera and camera
 * permission are installed, a shared object with an empty license key is made, the recording
 * callback is attached, Code 128 is enabled and the preview surface is created. Decoded output is
 * checked as the callback's text lines, and camera parameters are read back through the shadow
 * camera. Shadows passed in @Config replace the camera's parameters for one test. Tests that close
 * the library themselves make a new one so close() still has a live object.
 */
package com.quasavex.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.quasavex.CameraFeed;
import com.quasavex.Frames;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.Focus;
import com.quasavex.symbology.Symbologies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraDecodingTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final RecordingCallback callback = new RecordingCallback();
  /**
   * The same list the callback appends to, so each feed() call returns every line received so far,
   * not just the latest ones.
   */
  private final List<String> received = callback.received;
  private CortexDecoderLibrary library;

  @Before
  public void open() {
    // The camera and permission go in before the shared object is made, and the surface is created
    // last because the preview view comes from the library.
    CameraFeed.installCamera1(context);
    library = CortexDecoderLibrary.sharedObject(context, "");
    library.setCallback(callback);
    new Symbologies.Code128Properties().setEnabled(context, true);
    CameraFeed.createSurface(library.getCameraPreview());
  }

  @After
  public void close() {
    // Calls on a closed shared object throw IllegalStateException, so any test that closes the
    // library must make a new one before this runs.
    library.closeSharedObject();
  }

  private static byte[] code128(String... texts) {
    List<com.google.zxing.common.BitMatrix> codes = new ArrayList<>();
    for (String text : texts) {
      codes.add(Frames.code(BarcodeFormat.CODE_128, text));
    }
    return Frames.frame(codes.toArray(new com.google.zxing.common.BitMatrix[0]));
  }

  /** Feeds a frame and lets the decode thread and the main looper run until it is handled. */
  private List<String> feed(byte[] frame) throws InterruptedException {
    // The frame reaches the library through the camera's preview callback, and then idle(40) gives
    // the library's threads and the main looper at least 40 × 25 ms = 1 s to deliver the result.
    CameraFeed.feed(library, frame);
    CameraFeed.idle(40);
    return received;
  }

  @Test
  public void previewFramesAreDecodedWhileDecodingIsOn() throws Exception {
    library.startDecoding();
    assertTrue(shadowOf(CameraFeed.camera(library)).isPreviewing());
    // One decoded barcode yields two lines: the text with its symbology, then the corner array,
    // which holds 8 ints.
    assertEquals(Arrays.asList("CAMERA-128 SymbologyType_Code128", "corners 8"), feed(code128("CAMERA-128")));
    feed(Frames.frame());
    library.stopDecoding();
    // The count stays at 2, which shows that neither the blank frame nor the frame fed after
    // stopDecoding added a line.
    assertEquals(2, feed(code128("STOPPED-1")).size());
  }

  @Test
  public void closingReleasesTheCamera() throws Exception {
    library.startDecoding();
    // The camera is taken before closing, because after closeSharedObject only this reference can
    // show that it was released.
    Camera camera = CameraFeed.camera(library);
    library.closeSharedObject();
    assertTrue(CameraFeed.released(camera));
    // A new shared object is made so that close() in @After has an open one to close.
    library = CortexDecoderLibrary.sharedObject(context, "");
  }

  @Test
  @Config(shadows = CameraFeed.TorchAndZoom.class)
  public void torchAndZoomChangeTheCameraParameters() {
    library.startCameraPreview();
    Camera camera = CameraFeed.camera(library);
    assertTrue(library.hasTorch());
    assertTrue(library.enableCameraTorch(true));
    // With TorchAndZoom the flash modes include torch. enableCameraTorch returns the torch state
    // that results, so turning it on returns true, and toggling it with the negated current state
    // returns false and sets the flash mode back to off.
    assertEquals("torch", camera.getParameters().getFlashMode());
    assertFalse(library.enableCameraTorch(!library.getCameraTorchEnabled()));
    assertEquals("off", camera.getParameters().getFlashMode());
    assertTrue(library.isZoomSupported());
    assertEquals(3f, library.getMaxZoom(), 0f);
    // The shadow's zoom-ratios 100,150,200,300 are reported divided by 100.
    assertArrayEquals(new float[] {1f, 1.5f, 2f, 3f}, library.getZoomRatios(), 0f);
    library.setCameraZoom(true, 2);
    assertEquals(2, camera.getParameters().getZoom());
    // The test expects setCameraZoom(false, …) to reset zoom to 0 whatever step is passed, and
    // (true, 2) to set step 2.
    library.setCameraZoom(false, 1);
    assertEquals(0, camera.getParameters().getZoom());
  }

  /** A device's legacy camera: it hands out copies of its parameters and offers zero shutter lag and fixed focus. */
  @Implements(Camera.class)
  public static class DeviceCamera extends ShadowCamera {
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
      Camera.Parameters parameters = super.getParameters();
      // Adding the values only when zsl-values is missing means later calls do not overwrite
      // settings the library has already made.
      if (parameters.get("zsl-values") == null) {
        parameters.set("zsl-values", "on,off");
        parameters.set("focus-mode-values", "auto,fixed");
      }
      // A copy is returned, so a change the library makes to it reaches the camera only through
      // setParameters. The zsl assertion therefore checks that the setting made at open was
      // written back.
      return Camera.getParametersCopy(parameters);
    }
  }

  @Test
  @Config(shadows = DeviceCamera.class)
  public void galaxySettingsMadeAtOpenStayAndFixedFocusIsSet() {
    // The device maker and model are set before the preview starts, because the library reads them
    // when it opens the camera.
    ShadowBuild.setManufacturer("samsung");
    ShadowBuild.setModel("SM-G930F");
    library.startCameraPreview();
    Camera camera = CameraFeed.camera(library);
    assertEquals("on", camera.getParameters().get("zsl"));
    assertTrue(Arrays.asList(library.getSupportedFocusModes()).contains(Focus.Focus_Fix));
    assertTrue(library.setFocus(Focus.Focus_Fix));
    assertEquals("fixed", camera.getParameters().getFocusMode());
  }

  @Test
  public void onlyTheFirstOfTwoBackCamerasIsOpened() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // open() has already added a back camera with id 0, so this makes two back cameras, and the
    // last opened id must still be 0.
    ShadowCamera.addCameraInfo(1, info);
    library.startCameraPreview();
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
  }

  @Test
  public void camera2BackCameraIsReportedBeforeItOpens() {
    // The library made in open() is closed first so that the new one sees the camera2 camera
    // registered below.
    library.closeSharedObject();
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
    shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    library = CortexDecoderLibrary.sharedObject(context, "");
    assertArrayEquals(new CameraType[] {CameraType.BackFacing}, library.getSupportedCameraTypes());
    assertTrue(library.setCameraType(CameraType.BackFacing));
    // Before the camera opens, the test expects a fixed exposure time of 0.
    assertEquals(0, library.getFixedExposureTime());
  }

  @Test
  public void withoutTorchTheTorchStaysOffAndFocusAndExposureAreTheCamerasOwn() {
    library.startCameraPreview();
    assertArrayEquals(new Focus[] {Focus.Focus_Auto}, library.getSupportedFocusModes());
    // The focus modes and the ±6 exposure range come from the shadow camera's own parameters,
    // since this test installs no parameter shadow.
    assertArrayEquals(new int[] {-6, 6}, library.getExposureCompensationRange());
    assertFalse(library.hasTorch());
    assertFalse(library.enableCameraTorch(true));
    assertEquals("off", CameraFeed.camera(library).getParameters().getFlashMode());
  }

  @Test
  public void regionOfInterestLimitsTheDecode() throws Exception {
    library.startDecoding();
    library.enableROIDecoding(true);
    // The region covers the right half, x 320 to 640, while the barcode lies at x 20 to 300, so
    // nothing is decoded. Moving left to 0 brings the code inside the region.
    library.regionOfInterestLeft(320);
    library.regionOfInterestTop(0);
    library.regionOfInterestWidth(320);
    library.regionOfInterestHeight(480);
    assertEquals(0, feed(code128("LEFT-SIDE")).size());
    library.regionOfInterestLeft(0);
    assertEquals("LEFT-SIDE SymbologyType_Code128", feed(code128("LEFT-SIDE")).get(0));
  }

  @Test
  public void twoBarcodesAreDeliveredWhenTwoAreAskedFor() throws Exception {
    library.setNumberOfBarcodesToDecode(2);
    library.startDecoding();
    String both = feed(code128("FIRST-1", "SECOND-2")).get(0);
    // The two texts may arrive in either order, so the pattern accepts both.
    assertTrue(both, both.matches("\\[(FIRST-1, SECOND-2|SECOND-2, FIRST-1)] \\[SymbologyType_Code128, SymbologyType_Code128]"));
  }

  @Test
  public void multiFrameDecodingCollectsCodesAcrossFrames() throws Exception {
    library.enableMultiFrameDecoding(true);
    library.setNumberOfBarcodesToDecode(2);
    library.startDecoding();
    feed(code128("FRAME-A"));
    feed(code128("FRAME-A"));
    feed(code128("FRAME-B"));
    // Three frames give exactly three lines: two counts and then one result that lists FRAME-A
    // once even though it was fed twice. No single-code result lines appear in between.
    assertEquals(Arrays.asList("count 1", "count 2", "[FRAME-A, FRAME-B] [SymbologyType_Code128, SymbologyType_Code128]"), received);
  }

  @Test
  public void scanBeepsAndVibratesWhenEnabled() throws Exception {
    library.enableBeepPlayer(true);
    library.enableVibrateOnScan(true);
    // The sound name matches no resource, and the test still expects the raw beep resource to be
    // played.
    library.changeBeepPlayerSound("no_such_sound");
    library.startDecoding();
    feed(code128("BEEP-1"));
    assertTrue(CameraFeed.beeped(library));
    // The vibrator is expected to run for 200 ms per scan.
    assertEquals(200, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
  }

  @Test
  public void scannedImageCaptureWritesTheDecodedFrame() throws Exception {
    shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Storage permission is granted first. The test then expects exactly one non-empty JPEG whose
    // name ends in "Scanned Image.jpg" under Pictures/CortexDecoder.
    library.enableScannedImageCapture(2);
    library.setDecoderToleranceLevel(2);
    library.startDecoding();
    feed(code128("SAVED-1"));
    File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/CortexDecoder").listFiles();
    assertEquals(1, saved.length);
    assertTrue(saved[0].getName(), saved[0].getName().endsWith("Scanned Image.jpg") && saved[0].length() > 0);
  }
}
