package overlay.support.internal.callbacks;

import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.overlays.BarcodeFinderView;

import java.util.TimerTask;

/**
 * Scheduled by BarcodeFinderView.updatePosition: fires when the view's position has not been updated for
 * timeoutMillis and reports the view to its event listener. Runs on the view's Timer thread.
 */
public class PositionTimeoutTask extends TimerTask {
    private final BarcodeFinderView view;

    /**
     * A TimerTask can be scheduled only once, so each new timeout needs a new task.
     */
    public PositionTimeoutTask(BarcodeFinderView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The listener is read when the task fires; it may be set after updatePosition armed the timeout.
        BarcodeFinderEventListener listener = BarcodeFinderView.getEventListener(view);
        if (listener != null) {
            // This runs on the Timer thread: an exception from the listener ends that thread and
            // cancels its other tasks.
            listener.onPositionTimeout(BarcodeFinderView.getSelf(view));
        }
    }
}
