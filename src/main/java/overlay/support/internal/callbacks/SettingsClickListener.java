/*
 * Forwards each settings-button click to the control overlay's event listener, without passing the
 * clicked view on.
 */
package overlay.support.internal.callbacks;

import android.view.View;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Settings button of the control overlay: reported to the event listener.
 */
public class SettingsClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public SettingsClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // The listener is looked up at click time, so one set after this button was wired up is
        // still reached.
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        // With no listener set, the click is simply dropped.
        if (listener != null) {
            listener.onSettingsClick();
        }
    }
}
