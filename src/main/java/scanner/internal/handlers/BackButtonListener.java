package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Back button of the split layout: closes the camera preview the way the API does, which for a
 * shown split screen posts a CloseOverlayTask.
 */
public class BackButtonListener implements View.OnClickListener {
  private final CameraScanner scanner;

  public BackButtonListener(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onClick(View view) {
    // This goes through the public stop, so the split screen is torn down by CloseOverlayTask, as
    // it is for API callers.
    scanner.stopCameraPreview();
  }
}
