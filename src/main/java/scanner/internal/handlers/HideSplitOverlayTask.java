package scanner.internal.handlers;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Posted to the main looper by CameraScanner.removeSplitOverlay: closes the decoder fragment that
 * shows the split overlay. The fragment tells the scanner's FragmentEventListener, which stops
 * decoding and clears the split overlay flag.
 */
public class HideSplitOverlayTask implements Runnable {
  private final CameraScanner scanner;

  public HideSplitOverlayTask(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run() {
    // Post this only while a decoder fragment exists, because close() is called on it without a
    // null check.
    CameraScanner.getDecoderFragment(scanner).close();
  }
}
