package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.overlays.AROverlay;

import java.util.TimerTask;

/**
 * Scheduled by AROverlay.startTimer: when the timeout passes without a restart, the overlay is reset, which clears
 * all finder views on the main thread.
 */
public class TimeoutTask extends TimerTask {
    private final AROverlay overlay;

    public TimeoutTask(AROverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        // This runs on the timer's thread, and reset posts the view work to the main looper.
        overlay.reset();
    }
}
