package sdk.core.helpers.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.captureid.captureidlibrary.util.SensorControl;

/***********************************************************************************************************************
 * Light sensor listener of a {@link SensorControl}: reports whether the ambient light is below the threshold (too dark),
 * once per crossing of the threshold.
 **********************************************************************************************************************/
public class LightSensorListener
	implements SensorEventListener
{
	// Ambient light in lux below which the light counts as low
	private static final float LIGHT_THRESHOLD = 10.0f;

	private final SensorControl _control;

	// Last reported state; null until the first reading, which is always reported
	private Boolean _low = null;


	public LightSensorListener(final SensorControl control)
	{
		_control = control;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { ; }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// values[0] is the ambient light in lux. Exactly 10 lux is not low; the 2 lux of the
		// sensor test gives true.
		boolean low = event.values[0] < LIGHT_THRESHOLD;

		// Only changes are reported, so a steady reading sends nothing. The null check must come
		// first, because comparing _low with low unboxes it.
		if (_low == null || _low != low)
		{
			_low = low;
			SensorControl.notifyListeners(_control, SensorControl.SensorEventType.LIGHT, low);
		}
	}
}
