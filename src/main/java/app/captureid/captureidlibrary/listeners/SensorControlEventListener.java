package app.captureid.captureidlibrary.listeners;

import app.captureid.captureidlibrary.util.SensorControl;

/**
 * Receives the thresholds a SensorControl reports from the device's sensors.
 */
public interface SensorControlEventListener {
    void onLightThreshold(boolean value);

    void onMotionThreshold(SensorControl.Coordinates coordinates);

    void onProximityThreshold(boolean value);
}
