package overlay.support.internal.callbacks;

import android.view.View;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Flash button of the control overlay: asks the event listener to toggle the camera torch. The listener sets the
 * button state back through ControlOverlay.setTorchEnabled.
 */
public class FlashClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public FlashClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time. With no listener the click does nothing, and the
        // button state stays as it was, since only the listener updates it.
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        if (listener != null) {
            listener.onCameraTorchEnabled();
        }
    }
}
