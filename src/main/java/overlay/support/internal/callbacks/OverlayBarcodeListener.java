package overlay.support.internal.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

/**
 * Event listener of the finder views of an AROverlay: a view whose position timed out is removed from the overlay.
 * The timeout arrives on the view's Timer thread, so the removal is posted to the main looper.
 */
public class OverlayBarcodeListener implements BarcodeFinderEventListener {
    private final AROverlay overlay;

    public OverlayBarcodeListener(AROverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onPositionTimeout(final BarcodeFinderView view) {
        // removeView has to run on the main thread. The view is captured final for the posted
        // runnable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This is the same lock AddBarcodeTask holds while it replaces a view for a
                // barcode text.
                synchronized (AROverlay.getLock(overlay)) {
                    // The map entry goes only if it is still this view; a newer view for the same barcode stays.
                    AROverlay.getBarcodeViews(overlay).remove(view.getBarcode().getBarcode(), view);
                    // The view leaves the layout even if a newer view now holds the key; removing
                    // a view that is not a child does nothing.
                    overlay.getRootView().removeView(view);
                }
            }
        });
    }
}
