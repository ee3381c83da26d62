package overlay.support.internal.callbacks;

import android.view.View;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Zoom direct button of the control overlay: switches straight between no zoom (level 10, 1.0x) and double zoom
 * (level 20, 2.0x). The new level is cached, reported to the event listener and shown on the zoom SeekBar.
 */
public class ZoomDirectClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public ZoomDirectClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // Any zoom above 1.0x goes back to 1.0x.
        int level = ControlOverlay.getZoomLevel(overlay) > 10 ? 10 : 20;

        // A cached level of 10 or less, even one below 10, becomes 20. The level is cached before
        // the listener hears of it.
        ControlOverlay.setZoomLevel(overlay, level);
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        if (listener != null) {
            listener.onValueChanged(level);
        }

        // Set after the level is cached, so the SeekBar listener finds it unchanged and reports nothing twice.
        ControlOverlay.setZoomProgress(overlay, level);
    }
}
