package app.captureid.captureidlibrary.listeners;

import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

/**
 * Receives the events of a BarcodeFinderView.
 */
public interface BarcodeFinderEventListener {
    /**
     * The view's position was not updated within its timeout, so its barcode is no longer seen.
     * Called on the view's Timer thread.
     */
    void onPositionTimeout(BarcodeFinderView view);
}
