package scanner.internal.handlers;

import android.view.View;

import app.captureid.captureidlibrary.CameraScanner;

/**
 * Flash button of the split layout: switches the torch and shows its new state on the button,
 * whose image turns to the lit bolt while the button is activated.
 */
public class FlashClickListener implements View.OnClickListener {
  private final CameraScanner scanner;

  public FlashClickListener(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onClick(View view) {
    scanner.toggleFlash();
    // The activated state is taken from torchOn after the toggle rather than flipped, so the
    // button and the torch stay in step.
    view.setActivated(scanner.torchOn);
  }
}
