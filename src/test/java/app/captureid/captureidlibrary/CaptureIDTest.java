/*
 * Robolectric tests of the shared CaptureID library that compare what its listeners receive. Each
 * test builds an activity, installs a camera through CameraFeed, fetches the shared CaptureID and
 * its scanner's decoder, registers a Recorder and enables Code 128. It then draws barcodes into
 * preview frames with Frames, feeds them to the decoder and reads the recorded strings. Teardown
 * closes the decoder and clears the static CaptureID and CameraScanner instances, so the next
 * open, including the re-open inside the device test, gets a new library.
 */
package app.captureid.captureidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.quasavex.CameraFeed;
import com.quasavex.Frames;
import com.quasavex.decoder.CortexDecoderLibrary;

import example.ScanExample;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureIDTest {
  private Activity activity;
  private CaptureID captureID;
  /**
   * Kept so tests can feed frames straight to the decoder and close it in teardown.
   */
  private CortexDecoderLibrary decoder;

  /** Prints each result it receives into its list. */
  private static class Recorder implements ResultListener {
    /**
     * One entry per onResult call, in arrival order; a listener delivered a result twice would
     * show it twice here.
     */
    final List<String> results = new ArrayList<>();

    @Override
    public void onResult(ResultObject result) {
      results.add(ScanExample.describe(result));
    }
  }

  /**
   * Registered in open, so unless a test removes it, every result of every test lands in this
   * list.
   */
  private final Recorder recorder = new Recorder();

  /**
   * The camera is installed before the shared library is fetched, and the listener and Code 128
   * are set before any test starts decoding.
   */
  @Before
  public void open() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CameraFeed.installCamera1(activity);
    captureID = CaptureID.getSharedLibrary(activity);
    decoder = captureID.getCameraScanner().getDecoder();
    captureID.addListener(recorder);
    enable("SymbologyType_Code128");
  }

  @After
  public void close() {
    decoder.closeSharedObject();
    CaptureID.sharedLibrary = null;
    CameraScanner.sInstance = null;
  }

  private void enable(String symbology) throws Exception {
    // For "SymbologyType_QR" this builds
    // [{"symbology":"SymbologyType_QR"},[{"key":"enabled","value":true}]]: a symbology object
    // followed by an array of key/value settings.
    captureID.setSymbologyProperties(new JSONArray("[{\"symbology\":\"" + symbology + "\"},[{\"key\":\"enabled\",\"value\":true}]]"));
  }

  /**
   * Draws one barcode matrix per text and combines them all into a single frame, so two texts give
   * two codes side by side in one picture.
   */
  private static byte[] frame(BarcodeFormat format, String... texts) {
    List<BitMatrix> codes = new ArrayList<>();
    for (String text : texts) {
      codes.add(Frames.code(format, text));
    }
    return Frames.frame(codes.toArray(new BitMatrix[0]));
  }

  /** Feeds a preview frame and lets the decoder handle it. */
  private List<String> feed(byte[] frame) throws InterruptedException {
    // The recorder's own list is returned and is never cleared, so a second feed returns the
    // earlier results too; the continuous-scan counts rely on this.
    CameraFeed.feed(decoder, frame);
    CameraFeed.idle(40);
    return recorder.results;
  }

  @Test
  public void everyAddedListenerReceivesAResultOnce() throws Exception {
    Recorder removed = new Recorder();
    // The recorder is already registered by open; adding it again must not double its delivery,
    // since exactly one entry is expected below.
    captureID.addListener(recorder);
    captureID.addListener(removed);
    captureID.removeListener(removed);
    Recorder other = new Recorder();
    captureID.addListener(other);
    // The library's own resultListener is the decoding callback; the assertions show the result
    // reaching every listener added to the library.
    captureID.startDecoding(captureID.resultListener);
    feed(frame(BarcodeFormat.CODE_128, "TICKET-7"));
    // Read off the expected strings, each result gives the calling method, its error code, then
    // one bracket per barcode holding its text and symbology.
    assertEquals(Arrays.asList("startDecoding error 0 [TICKET-7 SymbologyType_Code128]"), recorder.results);
    assertEquals(recorder.results, other.results);
    assertEquals(0, removed.results.size());
  }

  @Test
  public void requiredPermissionsAreCameraAndStorage() {
    assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"), Arrays.asList(CaptureID.getRequiredPermissions()));
  }

  @Test
  public void noLicenseActivates() {
    // Neither key activates the decoder, yet each call still reports a result with error code 1;
    // only the second call's message is fixed.
    captureID.activateEDKLicense("key-file", "CUSTOMER-01");
    captureID.activateEDKLicense("0123456789ABCDEF", "CUSTOMER-01");
    assertEquals(2, recorder.results.size());
    assertTrue(recorder.results.get(0), recorder.results.get(0).startsWith("activateEDKLicense error 1 "));
    assertEquals("activateEDKLicense error 1 invalid license key", recorder.results.get(1));
    assertFalse(decoder.isLicenseActivated());
  }

  @Test
  public void enableAllDecodersTogglesOnlyLicensedSymbologies() throws Exception {
    // A QR frame yields no result even with all decoders on, whereas enabling QR through symbology
    // properties in the next test does decode it.
    captureID.enableAllDecoders(true);
    captureID.startDecoding(captureID.resultListener);
    assertEquals(0, feed(frame(BarcodeFormat.QR_CODE, "NOT-LICENSED")).size());
  }

  @Test
  public void symbologyPropertiesEnableQrDecoding() throws Exception {
    enable("SymbologyType_QR");
    captureID.startDecoding(captureID.resultListener);
    assertEquals(Arrays.asList("startDecoding error 0 [QR-TEXT SymbologyType_QR]"), feed(frame(BarcodeFormat.QR_CODE, "QR-TEXT")));
  }

  @Test
  public void continuousScanKeepsDecodingAndSingleScanStops() throws Exception {
    // Without continuous scan the decoder stops after FIRST-1, so SECOND-2 adds nothing and the
    // list holds 1 entry.
    captureID.startDecoding(captureID.resultListener);
    feed(frame(BarcodeFormat.CODE_128, "FIRST-1"));
    assertEquals(1, feed(frame(BarcodeFormat.CODE_128, "SECOND-2")).size());
    // With continuous scan on and decoding restarted, THIRD-3 and FOURTH-4 are both reported: 1 +
    // 2 = 3 entries.
    captureID.enableContinuousScan(true);
    captureID.startDecoding(captureID.resultListener);
    feed(frame(BarcodeFormat.CODE_128, "THIRD-3"));
    assertEquals(3, feed(frame(BarcodeFormat.CODE_128, "FOURTH-4")).size());
  }

  @Test
  public void onAZebraTc52TheSettingsAndResultsReachTheScannerInUse() throws Exception {
    // The build shadow is changed between close and open, so the library is created anew for that
    // manufacturer and model.
    close();
    ShadowBuild.setManufacturer("Zebra Technologies");
    ShadowBuild.setModel("TC52");
    open();
    captureID.enableContinuousScan(true);
    captureID.startDecoding(captureID.resultListener);
    feed(frame(BarcodeFormat.CODE_128, "TC52-1"));
    assertEquals(Arrays.asList("startDecoding error 0 [TC52-1 SymbologyType_Code128]", "startDecoding error 0 [TC52-2 SymbologyType_Code128]"),
        feed(frame(BarcodeFormat.CODE_128, "TC52-2")));
  }

  @Test
  public void twoBarcodesAreDeliveredWhenTwoAreAskedFor() throws Exception {
    captureID.setNumberOfBarcodesToDecode(2);
    captureID.startDecoding(captureID.resultListener);
    // Both codes arrive in one result. Their order is not fixed, so the regex accepts either text
    // in each bracket, and the contains checks ensure both texts appear.
    String both = feed(frame(BarcodeFormat.CODE_128, "LEFT-1", "RIGHT-2")).get(0);
    assertTrue(both, both.matches("startDecoding error 0 \\[(LEFT-1|RIGHT-2) SymbologyType_Code128] \\[(LEFT-1|RIGHT-2) SymbologyType_Code128]")
        && both.contains("LEFT-1") && both.contains("RIGHT-2"));
  }

  @Test
  public void beepVibrateAndPicklistSettingsReachTheScanner() throws Exception {
    captureID.enableBeepPlayer(true);
    captureID.enableVibrateOnScan(true);
    captureID.setPicklistMode(true);
    captureID.startDecoding(captureID.resultListener);
    feed(frame(BarcodeFormat.CODE_128, "BUZZ-1"));
    assertTrue(CameraFeed.beeped(decoder));
    // The vibration length is read from the Robolectric vibrator shadow, and picklist mode from
    // the scanner's aim settings.
    assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    assertTrue(CameraScanner.getAimSettings(captureID.getCameraScanner()).picklistMode);
  }
}
