package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodeData;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Posted to the main looper by AROverlay.removeBarcodePosition: removes the finder view shown for the barcode text
 * from the map and the layout. Nothing happens when no view is shown for it.
 */
public class RemoveBarcodeTask implements Runnable {
    private final AROverlay overlay;
    private final BarcodeData barcode;

    public RemoveBarcodeTask(AROverlay overlay, BarcodeData barcode) {
        this.overlay = overlay;
        this.barcode = barcode;
    }

    @Override
    public void run() {
        // The overlay's lock is held so that the map entry and its view leave together, and no
        // other holder of the lock sees one without the other.
        synchronized (AROverlay.getLock(overlay)) {
            ConcurrentHashMap<String, BarcodeFinderView> barcodeViews = AROverlay.getBarcodeViews(overlay);
            // The map is keyed by the barcode text, so any barcode with the same text removes the
            // same view.
            BarcodeFinderView view = barcodeViews.remove(barcode.getBarcode());
            if (view != null) {
                overlay.getRootView().removeView(view);
            }
        }
    }
}
