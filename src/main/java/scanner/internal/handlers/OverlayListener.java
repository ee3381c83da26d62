package scanner.internal.handlers;

import android.view.animation.Animation;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.overlays.Overlay;

/**
 * Overlay listener of the scanner for the split overlay: an opened overlay marks the split overlay
 * as shown and plays the show animation on it, a closing one plays the hide animation, a closed
 * one clears the mark. CameraScanner creates it but adds it to no overlay. The animations are
 * played only when the scanner has them.
 */
public class OverlayListener implements app.captureid.captureidlibrary.overlays.OverlayListener {
  private final CameraScanner scanner;

  public OverlayListener(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onOverlayOpened(Overlay overlay) {
    // The overlay is marked before the animation, so the flag is set even when there is no show
    // animation.
    CameraScanner.setSplitOverlayShown(scanner, true);
    Animation animation = CameraScanner.getShowAnimation(scanner);
    if (animation != null) {
      overlay.getRootView().startAnimation(animation);
    }
  }

  @Override
  public void onOverlayClosed(Overlay overlay) {
    // The flag is cleared only once closing has finished, so during the hide animation the overlay
    // still counts as shown.
    CameraScanner.setSplitOverlayShown(scanner, false);
  }

  @Override
  public void onOverlayClosing(Overlay overlay) {
    Animation animation = CameraScanner.getHideAnimation(scanner);
    if (animation != null) {
      overlay.getRootView().startAnimation(animation);
    }
  }

  @Override
  public void onOverlayRedraw(Overlay overlay) {
  }
}
