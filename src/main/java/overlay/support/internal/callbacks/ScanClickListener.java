package overlay.support.internal.callbacks;

import android.view.View;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Scan button of the control overlay (picklist mode): requests a scan from the event listener, passing the clicked
 * view.
 */
public class ScanClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public ScanClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at each click, so one set or replaced later applies. With none set,
        // the click does nothing.
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        if (listener != null) {
            listener.onScanRequested(view);
        }
    }
}
