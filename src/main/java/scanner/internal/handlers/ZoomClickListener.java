package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Zoom button of the split layout: each tap steps the camera to the next zoom level, wrapping back
 * to the first ratio after the maximum.
 */
public class ZoomClickListener implements View.OnClickListener {
  private final CameraScanner scanner;

  public ZoomClickListener(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onClick(View view) {
    // Stepping and wrapping happen in zoom(). ControlButtonsTask keeps this button invisible when
    // the camera has no zoom.
    scanner.zoom();
  }
}
