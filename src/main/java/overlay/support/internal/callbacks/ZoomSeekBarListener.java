package overlay.support.internal.callbacks;

import android.widget.SeekBar;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Zoom SeekBar of the control overlay. The progress is the zoom level in tenths, cut down to a multiple of step and
 * raised to at least min. A new level is cached in the overlay and reported to the event listener; a progress that
 * gives the cached level (as when the zoom direct button moves the bar) reports nothing.
 */
public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final ControlOverlay overlay;
    private final int step;
    private final int min;

    /**
     * step must not be 0, or progress % step throws ArithmeticException.
     */
    public ZoomSeekBarListener(ControlOverlay overlay, int step, int min) {
        this.overlay = overlay;
        this.step = step;
        this.min = min;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: step 5 and min 10 map progress 0 to 10, 17 to 15 and 30 to 30.
        int level = progress - progress % step;
        // min is applied after rounding, so a min that is not a multiple of step is reported as it
        // is.
        if (level < min) {
            level = min;
        }

        // Progress values inside one step all give one level: with step 5, progress 15 to 19 gives
        // 15 and reports once.
        if (level == ControlOverlay.getZoomLevel(overlay)) {
            return;
        }

        ControlOverlay.setZoomLevel(overlay, level);
        ControlEventListener listener = ControlOverlay.getEventListener(overlay);
        if (listener != null) {
            listener.onValueChanged(level);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
