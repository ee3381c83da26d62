package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;
import app.captureid.captureidlibrary.result.BarcodeData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posted to the main looper by AROverlay.removeBarcodePositions: removes the finder views shown for each of the
 * barcode texts from the map and the layout. Barcodes without a view are skipped.
 */
public class RemoveBarcodesTask implements Runnable {
    private final AROverlay overlay;
    private final ArrayList<BarcodeData> barcodes;

    public RemoveBarcodesTask(AROverlay overlay, ArrayList<BarcodeData> barcodes) {
        this.overlay = overlay;
        this.barcodes = barcodes;
    }

    @Override
    public void run() {
        // One lock is taken for the whole list, so other holders of the overlay's lock see either
        // none or all of these views removed.
        synchronized (AROverlay.getLock(overlay)) {
            ConcurrentHashMap<String, BarcodeFinderView> barcodeViews = AROverlay.getBarcodeViews(overlay);
            for (BarcodeData barcode : barcodes) {
                // A text listed twice finds no view the second time and is skipped.
                BarcodeFinderView view = barcodeViews.remove(barcode.getBarcode());
                if (view != null) {
                    overlay.getRootView().removeView(view);
                }
            }
        }
    }
}
