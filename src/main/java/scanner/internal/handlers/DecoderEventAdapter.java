package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.listeners.DecoderEventListener;

/**
 * Set on the decoder fragment, so the scan button of its control overlay (shown in picklist mode)
 * starts a scan through the scanner: the scanner is marked as scanning and the decoder starts.
 */
public class DecoderEventAdapter implements DecoderEventListener {
  private final CameraScanner scanner;

  public DecoderEventAdapter(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onScanRequested(View view) {
    // The flag is set before decoding starts, so a result that arrives at once finds the scan
    // marked as running.
    CameraScanner.setScanning(scanner, true);
    CameraScanner.getDecoderLibrary(scanner).startDecoding();
  }
}
