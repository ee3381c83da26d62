package scanner.internal.handlers;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.DecoderFragment;
import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.BarcodeDataList;
import app.captureid.captureidlibrary.result.BarcodePosition;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import com.quasavex.decoder.CortexDecoderLibraryCallback;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.Date;
import java.util.List;

/**
 * The decoder library's callback. Each decode fills the scanner's barcodeDataList with the
 * barcodes just decoded (text, the library's symbology type and the scan time) and reports the
 * list in a "startDecoding" result to the listener the scan was started with. With continuous scan on the decoder
 * goes on; otherwise decoding stops after the result.
 * <p>
 * The corners, which the library sends right after the data, go to the decoder fragment's AR
 * overlay as barcode positions; it draws finder views for them while barcode highlighting is on.
 * All calls arrive on the decoder's background thread.
 */
public class DecoderCallbackAdapter implements CortexDecoderLibraryCallback {
  private final CameraScanner scanner;

  public DecoderCallbackAdapter(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void receivedDecodedData(String data, SymbologyType type) {
    BarcodeDataList barcodes = CameraScanner.getBarcodeDataList(scanner);
    // The same list object is reused for every decode. A listener that keeps it sees it cleared
    // and refilled on the next decode.
    barcodes.clear();
    barcodes.add(createBarcodeData(data, type));
    // This is delivered on the decoder's background thread, so the listener must move any view
    // work to the main thread itself.
    deliver(barcodes);
  }

  @Override
  public void receivedMultipleDecodedData(String[] data, SymbologyType[] types) {
    BarcodeDataList barcodes = CameraScanner.getBarcodeDataList(scanner);
    barcodes.clear();
    // data and types are paired by index, so types must be at least as long as data.
    for (int i = 0; i < data.length; i++) {
      barcodes.add(createBarcodeData(data[i], types[i]));
    }
    deliver(barcodes);
  }

  @Override
  public void receiveBarcodeCorners(int[] corners) {
    // A single barcode gets index 0, so its finder view shows no number.
    addBarcodePosition(CameraScanner.getBarcodeDataList(scanner).get(0), corners, 0);
  }

  @Override
  public void receiveMultipleBarcodeCorners(List<int[]> corners) {
    // The corners come in the order of the barcodes just delivered. Their finder views are
    // numbered from 1, in the order of the result's list.
    BarcodeDataList barcodes = CameraScanner.getBarcodeDataList(scanner);
    // corners must have no more entries than the list of barcodes just delivered, or get(i) fails.
    for (int i = 0; i < corners.size(); i++) {
      addBarcodePosition(barcodes.get(i), corners.get(i), i + 1);
    }
  }

  @Override
  public void receivedDecodedCodewordsData(Codewords codewords) {
  }

  @Override
  public void multiFrameDecodeCount(int count) {
  }

  private BarcodeData createBarcodeData(String data, SymbologyType type) {
    // The scan time is the moment this callback builds the entry, formatted with the scanner's
    // date format.
    return new BarcodeData(data, scanner.toSymbologyType(type), CameraScanner.getDateFormat(scanner).format(new Date()));
  }

  /**
   * Reports the barcodes, then keeps decoding only in continuous scan mode. The scanning flag
   * follows: it stays set while the decoder goes on.
   */
  private void deliver(BarcodeDataList barcodes) {
    // The result is named after the call that starts scanning, so the listener can tell it from
    // other results.
    ResultObject result = new ResultObject("startDecoding");
    result.setBarcodeDataList(barcodes);
    ResultListener listener = CameraScanner.getResultListener(scanner);
    if (listener != null) {
      listener.onResult(result);
    }

    // The continuous-scan value becomes the scanning flag, and its result decides the stop. With
    // continuous scan off, the flag is cleared and decoding stops after this one result.
    if (!CameraScanner.setScanning(scanner, CameraScanner.getContinuousScan(scanner))) {
      CameraScanner.getDecoderLibrary(scanner).stopDecoding();
    }
  }

  /**
   * Nothing is shown without a decoder fragment whose view has been created, as in a split screen.
   */
  private void addBarcodePosition(BarcodeData barcode, int[] corners, int index) {
    DecoderFragment fragment = CameraScanner.getDecoderFragment(scanner);
    if (fragment == null) {
      return;
    }

    AROverlay arOverlay = fragment.getAROverlay();
    if (arOverlay == null) {
      return;
    }

    arOverlay.addBarcodePosition(new BarcodePosition(barcode, corners, index));
  }
}
