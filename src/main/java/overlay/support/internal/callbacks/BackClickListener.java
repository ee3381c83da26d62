package overlay.support.internal.callbacks;

import android.view.View;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Back button of the control overlay: asks the event listener to close, as the back key does.
 */
public class BackClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public BackClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, so it may be set or cleared after the button is
        // wired. With none set, the click does nothing.
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        if (listener != null) {
            listener.onCloseClick();
        }
    }
}
