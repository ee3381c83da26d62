package sdk.core.helpers.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.captureid.captureidlibrary.util.SensorControl;

/***********************************************************************************************************************
 * Gravity sensor listener of a {@link SensorControl}: keeps the control's coordinates at the latest gravity reading and
 * reports them when the device has moved, that is when an axis differs by more than the threshold from the reading
 * last reported.
 **********************************************************************************************************************/
public class MotionSensorListener
	implements SensorEventListener
{
	// Change of gravity on any axis, in m/s², that counts as motion
	private static final float MOTION_THRESHOLD = 1.0f;

	private final SensorControl _control;

	// Reading last reported; the first reading is always reported
	private boolean _reported = false;
	private float _x;
	private float _y;
	private float _z;


	public MotionSensorListener(final SensorControl control)
	{
		_control = control;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { ; }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Written on every reading, reported or not, so readers always see the latest gravity, not
		// the last reported one.
		final SensorControl.Coordinates coordinates = SensorControl.getCoordinates(_control);

		// Coordinates are shared with their readers, so they are written under the control's lock
		synchronized (SensorControl.getLock(_control))
		{
			coordinates.x = event.values[0];
			coordinates.y = event.values[1];
			coordinates.z = event.values[2];
		}

		// Compared with the last reported reading, not the previous one, so slow drift is still
		// reported. For example, x readings 5.0, 5.6, 6.1: 5.0 is reported as the first reading,
		// 5.6 is not (0.6), and 6.1 is (1.1 from 5.0).
		boolean moved = !_reported
			|| Math.abs(event.values[0] - _x) > MOTION_THRESHOLD
			|| Math.abs(event.values[1] - _y) > MOTION_THRESHOLD
			|| Math.abs(event.values[2] - _z) > MOTION_THRESHOLD;

		if (moved)
		{
			_reported = true;
			_x = event.values[0];
			_y = event.values[1];
			_z = event.values[2];

			// Sent after the lock is released, with the object just written.
			SensorControl.notifyListeners(_control, SensorControl.SensorEventType.MOTION, coordinates);
		}
	}
}
