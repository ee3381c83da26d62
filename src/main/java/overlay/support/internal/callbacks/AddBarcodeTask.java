package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodePosition;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Posted to the main looper by AROverlay.addBarcodePosition: draws a finder view for the barcode position, stamped
 * with the current time and the sensor coordinates. A view already shown for the same barcode text is taken off the
 * layout first, so the new view replaces it.
 */
public class AddBarcodeTask implements Runnable {
    private final AROverlay overlay;
    private final BarcodePosition barcodePosition;

    public AddBarcodeTask(AROverlay overlay, BarcodePosition barcodePosition) {
        this.overlay = overlay;
        this.barcodePosition = barcodePosition;
    }

    @Override
    public void run() {
        // This is the same lock the timeout removal in OverlayBarcodeListener takes, so a removal
        // can't run between taking the old view off and creating the new one.
        synchronized (AROverlay.getLock(overlay)) {
            ConcurrentHashMap<String, BarcodeFinderView> barcodeViews = AROverlay.getBarcodeViews(overlay);
            // Views are keyed by barcode text, so two barcodes with the same text share one entry.
            BarcodeFinderView previous = barcodeViews.get(barcodePosition.getBarcodeData().getBarcode());
            if (previous != null) {
                // Only the layout removal happens here; the map entry is not touched.
                overlay.getRootView().removeView(previous);
            }

            AROverlay.createBarcodeView(overlay, barcodePosition, System.currentTimeMillis(),
                    AROverlay.getSensorControl(overlay).getCurrentCoordinates());
        }
    }
}
