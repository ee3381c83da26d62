package app.captureid.captureidlibrary.listeners;

import android.view.View;

/**
 * Set on a DecoderFragment to take over its scan requests from the library.
 */
public interface DecoderEventListener {
    /**
     * A scan was requested through the view, the scan button of the control overlay.
     */
    void onScanRequested(View view);
}
