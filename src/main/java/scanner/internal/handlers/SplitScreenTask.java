package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Posted to the main looper by CameraScanner.startSplitScreen: moves the host view into the split
 * layout below the camera preview, which is bounded to the aim size (in pixels), and starts the
 * preview; the camera's zoom range is read for the zoom button. From then on the split screen counts as shown.
 */
public class SplitScreenTask implements Runnable {
  private final CameraScanner scanner;
  private final View view;
  private final int aimWidth;
  private final int aimHeight;
  private final int upsideMargin;

  /**
   * aimWidth and aimHeight are in pixels. All values are kept unchanged and handed to
   * setupSplitLayout when the task runs.
   */
  public SplitScreenTask(CameraScanner scanner, View view, int aimWidth, int aimHeight, int upsideMargin) {
    this.scanner = scanner;
    this.view = view;
    this.aimWidth = aimWidth;
    this.aimHeight = aimHeight;
    this.upsideMargin = upsideMargin;
  }

  @Override
  public void run() {
    // The camera is opened first, so that its zoom and torch are known to the split layout's
    // buttons and to zoom().
    CameraScanner.getDecoderLibrary(scanner).startCameraPreview();
    CameraScanner.initializeDecoder(scanner);
    CameraScanner.setupSplitLayout(scanner, view, aimWidth, aimHeight, upsideMargin);
    // The flag is set last, so the split screen counts as shown only once its layout exists and
    // the preview has started.
    scanner.isSplitScreenShown = true;
  }
}
