/*
 * Turns each callback call into one text line in received, so tests can compare the sequence as
 * strings. Corner data is recorded only as a count, and codewords are not recorded at all.
 */
package com.quasavex.decoder;

import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records what the library hands to its callback, a line for each call.
 */
class RecordingCallback implements CortexDecoderLibraryCallback {
  final List<String> received = new ArrayList<>();

  public void receivedDecodedData(String data, SymbologyType type) { received.add(data + " " + type); }

  public void receivedMultipleDecodedData(String[] data, SymbologyType[] types) {
    received.add(Arrays.toString(data) + " " + Arrays.toString(types));
  }

  /**
   * Only the array length is kept; for a single decoded barcode the tests expect 8.
   */
  public void receiveBarcodeCorners(int[] corners) { received.add("corners " + corners.length); }

  public void receiveMultipleBarcodeCorners(List<int[]> corners) { received.add("corners of " + corners.size()); }

  public void receivedDecodedCodewordsData(Codewords codewords) { }

  public void multiFrameDecodeCount(int count) { received.add("count " + count); }
}
