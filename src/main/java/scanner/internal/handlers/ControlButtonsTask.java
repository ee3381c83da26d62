package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.DecoderFragment;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

import com.quasavex.decoder.CortexDecoderLibrary;

/**
 * Posted to the main looper by CameraScanner.enableControlButtons: shows or hides the control
 * buttons. On a shown split screen these are its zoom and flash buttons, each shown only when the
 * camera supports it, as setupSplitLayout does. The decoder fragment's control overlay shows or
 * hides its buttons once the overlay exists.
 */
public class ControlButtonsTask implements Runnable {
  private final CameraScanner scanner;
  private final boolean show;

  public ControlButtonsTask(CameraScanner scanner, boolean show) {
    this.scanner = scanner;
    this.show = show;
  }

  @Override
  public void run() {
    if (CameraScanner.getSplitScreenShown(scanner)) {
      CortexDecoderLibrary decoder = CameraScanner.getDecoderLibrary(scanner);
      // INVISIBLE rather than GONE keeps the buttons' space, so the split layout does not shift
      // when they are hidden. An unsupported zoom or torch hides its button even when show is
      // true.
      CameraScanner.getZoomButton(scanner).setVisibility(show && decoder.isZoomSupported() ? View.VISIBLE : View.INVISIBLE);
      CameraScanner.getFlashButton(scanner).setVisibility(show && decoder.hasTorch() ? View.VISIBLE : View.INVISIBLE);
    }

    // The fragment is handled whether or not the split screen is shown, so both can get the same
    // show value.
    DecoderFragment fragment = CameraScanner.getDecoderFragment(scanner);
    if (fragment != null) {
      ControlOverlay controlOverlay = fragment.getControlOverlay();
      // The overlay is only found once the fragment's view has been created.
      if (controlOverlay != null) {
        controlOverlay.enableButtons(show);
      }
    }
  }
}
