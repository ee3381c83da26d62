package scanner.internal.handlers;

import app.captureid.captureidlibrary.BaseFragment;
import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.FragmentListener;

import com.quasavex.decoder.CortexDecoderLibrary;

/**
 * Listener the scanner adds to the decoder fragment on every start. When the fragment has been
 * opened its stored settings are applied; when it has been closed, decoding and the camera preview stop, and neither a scan nor the split overlay is
 * running any more.
 */
public class FragmentEventListener implements FragmentListener {
  private final CameraScanner scanner;

  public FragmentEventListener(CameraScanner scanner) {
    this.scanner = scanner;
  }

  /**
   * The stored picklist, aim and highlight settings apply to the opened fragment.
   */
  @Override
  public void onFragmentOpened(BaseFragment fragment) {
    CameraScanner.applyDecoderSettings(scanner);
  }

  @Override
  public void onFragmentClosed(BaseFragment fragment) {
    CortexDecoderLibrary decoder = CameraScanner.getDecoderLibrary(scanner);
    // Decoding stops before the preview, as in CloseOverlayTask.
    decoder.stopDecoding();
    decoder.stopCameraPreview();
    // Both flags are cleared here, whatever closed the fragment, so no scan and no split overlay
    // stays marked as running.
    CameraScanner.setScanning(scanner, false);
    CameraScanner.setSplitOverlayShown(scanner, false);
  }
}
