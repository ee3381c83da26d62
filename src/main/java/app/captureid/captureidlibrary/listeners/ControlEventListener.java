package app.captureid.captureidlibrary.listeners;

import android.view.View;

/**
 * Receives the actions of the control overlay's buttons and zoom bar. Closing and settings do
 * nothing unless the listener overrides them.
 */
public interface ControlEventListener {
    /**
     * The scan button was pressed.
     */
    void onScanRequested(View view);

    /**
     * The flash button was pressed: the torch is to be switched.
     */
    void onCameraTorchEnabled();

    /**
     * The zoom changed, in tenths: 25 stands for a zoom of 2.5.
     */
    void onValueChanged(int value);

    /**
     * The back button or the back key was pressed.
     */
    default void onCloseClick() {
    }

    /**
     * The settings button was pressed.
     */
    default void onSettingsClick() {
    }
}
