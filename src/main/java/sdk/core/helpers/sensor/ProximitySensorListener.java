package sdk.core.helpers.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.captureid.captureidlibrary.util.SensorControl;

/***********************************************************************************************************************
 * Proximity sensor listener of a {@link SensorControl}: reports whether an object is near the sensor (a reading below
 * the sensor's maximum range), once per change.
 **********************************************************************************************************************/
public class ProximitySensorListener
	implements SensorEventListener
{
	private final SensorControl _control;

	// Last reported state; null until the first reading, which is always reported
	private Boolean _near = null;


	/**
	 * The maximum range is read from each event's sensor, so this listener needs no range of its
	 * own.
	 */
	public ProximitySensorListener(final SensorControl control)
	{
		_control = control;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { ; }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Distance in cm; sensors that only tell near from far report 0 for near and their maximum range for far.
		boolean near = event.values[0] < event.sensor.getMaximumRange();

		// A reading equal to the maximum range is far. With a range of 5, a reading of 0 is near
		// and 5 is far. Only changes reach the listeners.
		if (_near == null || _near != near)
		{
			_near = near;
			SensorControl.notifyListeners(_control, SensorControl.SensorEventType.PROXIMITY, near);
		}
	}
}
