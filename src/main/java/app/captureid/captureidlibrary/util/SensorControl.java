/*
 * Finds the device's proximity, light and gravity sensors and registers one SensorEventListener,
 * built with this instance, for each sensor found. Those listener classes reach the shared
 * coordinates and lock through the static accessors and report through notifyListeners, which fans
 * events out to every added SensorControlEventListener. The owner should mirror its lifecycle:
 * onPause unregisters, onResume registers again, and onDestroy unregisters and drops the manager
 * and sensors.
 */
package app.captureid.captureidlibrary.util;

import sdk.core.helpers.sensor.LightSensorListener;
import sdk.core.helpers.sensor.MotionSensorListener;
import sdk.core.helpers.sensor.ProximitySensorListener;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.captureid.captureidlibrary.listeners.SensorControlEventListener;

import java.util.ArrayList;

public class SensorControl
{
	public static final String TAG = SensorControl.class.getSimpleName();

	/**
	 * Chooses which SensorControlEventListener callback notifyListeners invokes and how it casts
	 * the value.
	 */
	public enum SensorEventType
	{
		PROXIMITY,
		MOTION,
		LIGHT;
	}

	public ArrayList<SensorControlEventListener> listeners = new ArrayList<>();

	public Activity activity = null;

	/**
	 * Set only in the constructor when the device has that sensor; register and unregister skip
	 * sensors whose flag is false.
	 */
	public boolean lightEnabled = false;
	public boolean motionEnabled = false;
	public boolean proximityEnabled = false;

	public Sensor lightSensor = null;
	public Sensor motionSensor = null;
	public Sensor proximitySensor = null;
	public SensorManager sensorManager = null;

	public class Coordinates
	{
		public float x = 0.0f;
		public float y = 0.0f;
		public float z = 0.0f;
	}
	/**
	 * One shared instance; getCurrentCoordinates returns this object itself, so callers see later
	 * changes made to it.
	 */
	public Coordinates coordinates = new Coordinates();

	/**
	 * Handed to the listener classes by getLock, together with coordinates from getCoordinates.
	 */
	public Object lock = new Object();

	// Sensor listeners
	public SensorEventListener lightListener = new LightSensorListener(this);
	public SensorEventListener motionListener = new MotionSensorListener(this);
	public SensorEventListener proximityListener = new ProximitySensorListener(this);



	public SensorControl(final Activity activity)
	{
		this.activity = activity;

		sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null)
		{
			int availableSensors = 0;

			// getDefaultSensor returns null when the device has no sensor of that type, leaving
			// the sensor null and its flag false.
			if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null)
			{
				proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				proximityEnabled = true;
				availableSensors++;
			}

			if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null)
			{
				lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
				lightEnabled = true;
				availableSensors++;
			}

			// The gravity sensor is the one motionListener is registered for.
			if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null)
			{
				motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
				motionEnabled = true;
				availableSensors++;
			}

			// With no sensor found every flag is false, so registration would do nothing anyway.
			if (availableSensors > 0)
			{
				registerListeners();
			}
		}
	}

	// Accessors for the sensor listener classes
	public static Coordinates getCoordinates(SensorControl control)
	{
		return control.coordinates;
	}

	public static Object getLock(SensorControl control)
	{
		return control.lock;
	}

	public void addEventListener(final SensorControlEventListener listener)
	{
		listeners.add(listener);
	}

	public Coordinates getCurrentCoordinates()
	{
		return coordinates;
	}

	/**
	 * sensorManager stays null afterwards, so a later onResume registers nothing; the enabled
	 * flags keep their values.
	 */
	public void onDestroy()
	{
		unregisterListeners();

		proximitySensor = null;
		motionSensor = null;
		lightSensor = null;

		sensorManager = null;
	}

	public void onPause()
	{
		unregisterListeners();
	}

	public void onResume()
	{
		registerListeners();
	}

	public void removeEventListener(final SensorControlEventListener listener)
	{
		if (listeners != null && listeners.size() > 0)
		{
			listeners.remove(listener);
		}
	}


	public final void registerListeners()
	{
		if (lightEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		if (motionEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.registerListener(motionListener, motionSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		if (proximityEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public final void unregisterListeners()
	{
		if (motionEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.unregisterListener(motionListener);
			}
		}

		if (lightEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.unregisterListener(lightListener);
			}
		}

		if (proximityEnabled)
		{
			if (sensorManager != null)
			{
				sensorManager.unregisterListener(proximityListener);
			}
		}
	}

	/**
	 * Static so the listener classes can report through a given instance. The value must match the
	 * type: Boolean for LIGHT and PROXIMITY, Coordinates for MOTION, or the cast throws
	 * ClassCastException.
	 */
	public static void notifyListeners(final SensorControl control, final SensorEventType eventType, final Object value)
	{
		if (control.listeners != null)
		{
			for (SensorControlEventListener listener : control.listeners)
			{
				switch (eventType)
				{
					case LIGHT:
						listener.onLightThreshold((Boolean) value);
						break;

					case MOTION:
						listener.onMotionThreshold((Coordinates) value);
						break;

					case PROXIMITY:
						listener.onProximityThreshold((Boolean) value);
						break;
				}
			}
		}
	}
}
