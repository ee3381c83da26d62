/*
 * Calls the decoder library directly with luminance frames, with no camera involved.
 * doDecodeForResult returns a Result, or null when nothing is decoded, while doDecode reports
 * through the recording callback. Settings such as enabled symbologies and minimum length are
 * stored in preferences through the context before decoding. The tests also cover duplicate
 * suppression, configuration barcodes, licensing without a valid key and the closed-object state.
 */
package com.quasavex.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.quasavex.Frames;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CortexDecoderLibraryTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final RecordingCallback callback = new RecordingCallback();
  private final List<String> received = callback.received;
  private CortexDecoderLibrary library;

  @Before
  public void open() {
    // The empty license key leaves the library unlicensed, and the license test below expects that
    // state.
    library = CortexDecoderLibrary.sharedObject(context, "");
    library.setCallback(callback);
    new Symbologies.Code128Properties().setEnabled(context, true);
    new Symbologies.QRProperties().setEnabled(context, true);
  }

  @After
  public void close() {
    library.closeSharedObject();
  }

  private static byte[] code128(String text) {
    return Frames.frame(Frames.code(BarcodeFormat.CODE_128, text));
  }

  /**
   * Both arguments give the frame size, since every frame here is Frames.WIDTH × Frames.HEIGHT.
   */
  private Result decode(byte[] frame) {
    return library.doDecodeForResult(frame, Frames.WIDTH, Frames.HEIGHT);
  }

  @Test
  public void noCameraDecodingReturnsTextAndSymbology() {
    Result code128 = decode(code128("CAPTURE-128"));
    Result qr = decode(Frames.frame(Frames.code(BarcodeFormat.QR_CODE, "https://example.com/qr")));
    assertEquals("CAPTURE-128 Code 128", code128.getDecodeString() + " " + code128.getSymbology());
    assertEquals("https://example.com/qr QR Code", qr.getDecodeString() + " " + qr.getSymbology());
  }

  @Test
  public void disabledSymbologyOrBlankFrameGivesNoResult() {
    // A blank white frame gives null. So does a readable Code 128 once that symbology is disabled.
    assertNull(decode(Frames.frame()));
    new Symbologies.Code128Properties().setEnabled(context, false);
    assertNull(decode(code128("CAPTURE-128")));
  }

  @Test
  public void shorterThanTheMinimumLengthGivesNoResult() {
    new Symbologies.Code128Properties().setMinChars(context, 12);
    // "CAPTURE-128" has 11 characters, which is below the minimum of 12, so it gives null.
    // "CAPTURE-1280" has exactly 12 and passes.
    assertNull(decode(code128("CAPTURE-128")));
    assertEquals("CAPTURE-1280", decode(code128("CAPTURE-1280")).getDecodeString());
  }

  @Test
  public void hexCharsetGivesTheBytesInHex() {
    library.setEncodingCharsetName("HEX");
    // The bytes of "AB-1" are 0x41, 0x42, 0x2d and 0x31, so the result is "41422d31".
    assertEquals("41422d31", decode(code128("AB-1")).getDecodeString());
  }

  @Test
  public void doDecodeDeliversOneOrSeveralCodesToTheCallback() {
    library.doDecode(code128("ONE-128"), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    library.setNumberOfBarcodesToDecode(2);
    library.doDecode(Frames.frame(Frames.code(BarcodeFormat.CODE_128, "LEFT-1"), Frames.code(BarcodeFormat.CODE_128, "RIGHT-2")),
        Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    assertEquals(Arrays.asList("ONE-128 SymbologyType_Code128", "corners 8"), received.subList(0, 2));
    assertEquals("corners of 2", received.get(3));
    assertTrue(received.get(2), received.get(2).matches("\\[(LEFT-1, RIGHT-2|RIGHT-2, LEFT-1)] "
        + "\\[SymbologyType_Code128, SymbologyType_Code128]"));
  }

  @Test
  public void frameWithoutResultIsReportedUnlessItIsTheWarmUpSize() {
    library.doDecode(Frames.frame(), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    // The 640×480 blank frame reports a null result. The test expects the 10×10 frame to report
    // nothing at all.
    library.doDecode(new byte[100], 10, 10, 10);
    assertEquals(Arrays.asList("null SymbologyType_Undefined"), received);
  }

  @Test
  public void repeatWithinTheDuplicateDelayIsSkipped() {
    library.setDuplicateDelay(60000);
    library.doDecode(code128("SAME-1"), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    // With a 60 s delay the second SAME-1 is dropped, while a different text still gets through.
    library.doDecode(code128("SAME-1"), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    library.doDecode(code128("OTHER-2"), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    assertEquals(Arrays.asList("SAME-1 SymbologyType_Code128", "corners 8", "OTHER-2 SymbologyType_Code128", "corners 8"), received);
  }

  @Test
  public void configurationCodeChangesTheSettingsInsteadOfReachingTheCallback() {
    new Symbologies.QRProperties().setEnabled(context, false);
    // QR is disabled first, so the later QR decode can only succeed if this configuration barcode
    // enabled it again.
    library.doDecode(code128("CFG0#102 1 1#X9"), Frames.WIDTH, Frames.HEIGHT, Frames.WIDTH);
    assertEquals(Arrays.asList(), received);
    // The configuration barcode writes the QR enable preference, which is read back here as 1.
    assertEquals(1, PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_QR_ENABLE", 0));
    assertEquals("QR-ON", decode(Frames.frame(Frames.code(BarcodeFormat.QR_CODE, "QR-ON"))).getDecodeString());
  }

  @Test
  public void noLicenseKeyActivates() {
    final List<LicenseStatusCode> results = new ArrayList<>();
    library.setLicenseCallback(new LicenseCallback() {
      public void onActivationResult(LicenseStatusCode code) { results.add(code); }
    });
    // The test expects both a non-empty key and an empty key to report LicenseInvalid through the
    // callback.
    library.activateLicense("0123456789ABCDEF");
    library.activateLicense("");
    assertEquals(Arrays.asList(LicenseStatusCode.LicenseStatus_LicenseInvalid, LicenseStatusCode.LicenseStatus_LicenseInvalid), results);
    assertFalse(library.isLicenseActivated());
    assertTrue(library.getLicensedSymbologies().isEmpty());
    assertEquals(LicenseStatusCode.LicenseStatus_LicenseInvalid, library.SetLicenseKeyString("customer", "0123456789ABCDEF"));
  }

  @Test
  public void closedSharedObjectRefusesCallsAndANewOneIsMade() {
    CortexDecoderLibrary closed = library;
    library.closeSharedObject();
    try {
      closed.enableBeepPlayer(true);
      // AssertionError is not an IllegalStateException, so it escapes the catch and fails the test
      // if the call was accepted.
      throw new AssertionError("a closed shared object took a call");
    } catch (IllegalStateException expected) {
      // A new shared object is made so that close() in @After has an open one.
      library = CortexDecoderLibrary.sharedObject(context, "");
    }
    assertFalse(closed == library);
  }
}
