package scanner.internal.handlers;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.overlays.PreviewEventListener;

/**
 * Camera preview listener of the scanner. CameraScanner creates it but never hands it to a
 * CameraOverlay, and PreviewEventListener has no events yet.
 */
public class PreviewStateListener implements PreviewEventListener {
  private final CameraScanner scanner;

  /**
   * The listener only keeps the scanner, since PreviewEventListener has no events to handle.
   */
  public PreviewStateListener(CameraScanner scanner) {
    this.scanner = scanner;
  }
}
