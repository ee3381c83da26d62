package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Posted to the main looper by AROverlay.reset: takes every finder view off the layout and empties the map. The
 * selection view is not a finder view and stays.
 */
public class ResetBarcodesTask implements Runnable {
    private final AROverlay overlay;

    public ResetBarcodesTask(AROverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        synchronized (AROverlay.getLock(overlay)) {
            ConcurrentHashMap<String, BarcodeFinderView> barcodeViews = AROverlay.getBarcodeViews(overlay);
            // The views are taken off the layout before the map is cleared, because after clear()
            // nothing leads to them any more.
            for (BarcodeFinderView view : barcodeViews.values()) {
                overlay.getRootView().removeView(view);
            }
            barcodeViews.clear();
        }
    }
}
