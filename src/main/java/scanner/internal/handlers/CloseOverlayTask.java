package scanner.internal.handlers;

import android.view.View;
import android.view.ViewGroup;

import app.captureid.captureidlibrary.CameraScanner;

import com.quasavex.decoder.CortexDecoderLibrary;

/**
 * Posted to the main looper by CameraScanner.stopCameraPreview while the split screen is shown:
 * stops decoding, the region-of-interest growth and the preview, takes the preview out of the
 * split layout, and puts the host view back in the split layout's place. The split view is
 * cleared, so startSplitScreen can run again.
 */
public class CloseOverlayTask implements Runnable {
  private final CameraScanner scanner;

  public CloseOverlayTask(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run() {
    CortexDecoderLibrary decoder = CameraScanner.getDecoderLibrary(scanner);
    // The growth timer is stopped before the decoder, so no growth step follows the stop.
    CameraScanner.stopGrowTimer(scanner);
    decoder.stopDecoding();
    decoder.stopCameraPreview();

    // The preview view is shared by every layout of the library, and a view can have only one
    // parent, so it is detached for the next split screen or fragment.
    View preview = decoder.getCameraPreview();
    ((ViewGroup) preview.getParent()).removeView(preview);

    ViewGroup splitLayout = CameraScanner.getSplitLayout(scanner);
    View splitView = CameraScanner.getSplitView(scanner);
    ViewGroup host = (ViewGroup) splitLayout.getParent();
    // The split layout leaves the host first. splitView is then taken from its own parent and
    // added to the host as its last child.
    host.removeView(splitLayout);
    ((ViewGroup) splitView.getParent()).removeView(splitView);
    host.addView(splitView);

    // The split view is forgotten only after it is back in the host, and the flag is cleared with
    // it.
    CameraScanner.setSplitView(scanner, null);
    scanner.isSplitScreenShown = false;
  }
}
