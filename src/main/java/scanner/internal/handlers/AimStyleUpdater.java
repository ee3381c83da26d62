package scanner.internal.handlers;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Posted to the main looper by CameraScanner.setAimStyle: shows the stored aim style on whatever
 * is showing. The split screen has its own aim views in the split layout; the split overlay is the
 * decoder fragment, whose control overlay gets the stored aim (and picklist and highlight)
 * settings again.
 */
public class AimStyleUpdater implements Runnable {
  private final CameraScanner scanner;

  public AimStyleUpdater(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run() {
    // Both checks run, so when both are shown, both get the aim style.
    if (CameraScanner.getSplitScreenShown(scanner)) {
      CameraScanner.applyAimStyle(scanner, CameraScanner.getAimSettings(scanner).aimStyle);
    }

    // This applies every stored decoder setting again, not only the aim style.
    if (CameraScanner.getSplitOverlayShown(scanner)) {
      CameraScanner.applyDecoderSettings(scanner);
    }
  }
}
