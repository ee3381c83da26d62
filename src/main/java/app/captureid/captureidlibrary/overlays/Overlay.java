package app.captureid.captureidlibrary.overlays;

import sdk.core.helpers.overlay.UpdateRunnable;
import sdk.core.helpers.overlay.OverlayKeyListener;
import sdk.core.helpers.overlay.OverlayInitTask;
import sdk.core.helpers.overlay.BackPressedCallback;
import sdk.core.helpers.overlay.OverlayScaleListener;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedDispatcher;

import app.captureid.captureidlibrary.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/***********************************************************************************************************************
 * Base fragment for overlays, providing listener notification and optional gesture, scale and velocity tracking.
 **********************************************************************************************************************/
public abstract class Overlay
	extends Fragment
	implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	public static final String TAG = Overlay.class.getSimpleName();


	/***********************************************************************************************************************
	 * Member Variables
	 **********************************************************************************************************************/
	// Class members
	public Activity _activity;
	public String _fragmentname;
	public long _startclick;
	public ArrayList<OverlayListener> _listeners = null;

	// Gestures and tracking
	public GestureDetector _gesture = null;
	public int _orientation = Configuration.ORIENTATION_PORTRAIT;
	public int _rotation;
	public int _scaleid = -1;
	public int _viewScaledTouchSlop;

	// View references
	public ViewGroup _parent;
	public ViewGroup _rootview;
	public LinearLayout _background;

	// Gestures and velocities
	public OverlayGestureListener _gesturelistener;
	public VelocityTracker _velocity = null;


	// Gesture friend methods
	public static boolean checkSpanChanged(Overlay overlay, ScaleGestureDetector detector)
	{
		return overlay.isSpanChanged(detector);
	}

	public static float setStartSpan(Overlay overlay, float span) { return overlay.startSpan = span; }

	// Gesture members (Scale Gestures)
	public float startSpan;
	public ScaleGestureDetector _scale = null;
	public ScaleGestureDetector.OnScaleGestureListener scaleListener = null;
	public float scaleSlop;

	// Gesture members (Velocity Tracking)
	public int velocityUnits = 1000;

	// Bounding boxes
	public RectF  normalizedBounds = new RectF(-1f, -1f, 1f, 1f);
	public Rect   viewBounds = new Rect();

	// Enabled states
	public boolean gestureTracking = false;
	public boolean scaleTracking = false;
	public boolean velocityTracking = false;

	public View.OnKeyListener keyListener = new OverlayKeyListener(this);


	public Overlay()
	{
		// Initialization is handed to OverlayInitTask during construction, before any view exists.
		new OverlayInitTask(this, true);
	}


	/***********************************************************************************************************************
	 * Overlay Interfaces
	 **********************************************************************************************************************/
	public void addOverlayListener(final OverlayListener listener)
	{
		// Initialize list first use
		if (_listeners == null)
		{
			_listeners = new ArrayList<>();
		}

		// Add listener
		_listeners.add(listener);
	}

	public abstract void closeInstance();

	public void enableGestureTracking(final View view, final boolean enabled)
	{
		// Returning early keeps repeated calls from re-creating detectors or dropping the touch
		// listener.
		if (gestureTracking == enabled) return;		// Check if in state already, return

		if (enabled)
		{
			// Enable gesture tracking
			view.setOnTouchListener(this);

			if (_gesture == null)
			{
				_gesture = new GestureDetector(_activity, this);		// initialize gesture detector
				_gesture.setOnDoubleTapListener(this);
			}
		}
		else
		{
			// Disable gesture tracking
			_gesture.setOnDoubleTapListener(null);
			_gesture = null;

			// Remove touch listener if not tracking other events
			boolean tracking = scaleTracking || velocityTracking;
			if (!tracking)
			{
				view.setOnTouchListener(null);
			}
		}

		gestureTracking = enabled;
	}

	public void enableScaleTracking(final View view, final float scaleDP, final boolean enabled)
	{
		if (scaleTracking == enabled) return;		// Check if in state already, return

		if (enabled)
		{
			// Enable scale tracking
			view.setOnTouchListener(this);
			scaleListener = new OverlayScaleListener(this,view);
			_scale = new ScaleGestureDetector(_activity, scaleListener);		// initialize scale detector
			// Slop is given in dp and converted to pixels so the trigger distance matches across
			// screen densities.
			scaleSlop = Utils.dp2px(scaleDP, _activity);				// ...configure scale gesture slop (distance to trigger change)
		}
		else
		{
			// Disable scale tracking
			boolean tracking = velocityTracking || gestureTracking;
			if (!tracking)
			{
				view.setOnTouchListener(null);
			}

			scaleListener = null;
			_scale = null;
		}

		scaleTracking = enabled;
	}

	public void enableVelocityTracking(View view, final boolean enabled)
	{
		if (velocityTracking == enabled) return;		// Check if in state already, return

		if (enabled)
		{
			// Enable velocity tracking
			view.setOnTouchListener(this);
		}
		else
		{
			// Disable velocity tracking
			boolean tracking = gestureTracking || scaleTracking;
			if (!tracking)
				view.setOnTouchListener(null);
		}

		velocityTracking = enabled;
	}

	public ViewGroup getRootView()
	{
		return _rootview;
	}


	/***********************************************************************************************************************
	 * Utility and helper methods
	 **********************************************************************************************************************/
	public int getRotation()
	{
		// Get rotation system default, return unrotated when null
		WindowManager window = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
		if (window == null)
		{
			return Surface.ROTATION_0;
		}

		return window.getDefaultDisplay().getRotation();
	}


	/***********************************************************************************************************************
	 * Touch handler
	 * <p>
	 * Passes touch events to the scale and gesture detectors and then to {@link #handleTouch(View, MotionEvent)}.
	 **********************************************************************************************************************/
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		boolean handled = false;

		if (scaleTracking)
		{
			handled = _scale.onTouchEvent(event);
		}
		if (gestureTracking)
		{
			// The gesture detector always sees the event, even when the scale detector already
			// handled it, because it is called before the OR.
			handled = _gesture.onTouchEvent(event) || handled;
			if (handled)
				return handleTouch(view, event);
		}

		// With gesture tracking off, handleTouch runs only when the scale detector did not handle
		// the event, so with velocity tracking alone every event reaches it.
		return handled || handleTouch(view, event);
	}

	public boolean handleClick(View view, float x, float y) { return true; }

	public boolean handleTouch(View view, MotionEvent event)
	{
		final VelocityTracker tracker;

		int pointerIndex = event.getActionIndex();
		final int action = event.getActionMasked();
		int pointerID = event.getPointerId(pointerIndex);

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				_startclick = Calendar.getInstance().getTimeInMillis();

				if (velocityTracking)
				{
					// initialize velocity tracker
					tracker = _velocity;
					if (tracker == null)
					{
						_velocity = VelocityTracker.obtain();
					}
					else
					{
						tracker.clear();
					}

					_velocity.addMovement(event);

				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (velocityTracking)
				{
					tracker = _velocity;

					// MOVE assumes a DOWN already created _velocity while velocityTracking was on;
					// otherwise this is null.
					_velocity.addMovement(event);
					// Units of 1000 give velocities in pixels per second.
					tracker.computeCurrentVelocity(velocityUnits);

					Log.d(TAG, "X velocity: " + tracker.getXVelocity(pointerID));
					Log.d(TAG, "Y velocity: " + tracker.getYVelocity(pointerID));
				}
				break;

			case MotionEvent.ACTION_UP:
				// Only a release within 200 ms of the press counts as a click; a long press does not.
				if (Calendar.getInstance().getTimeInMillis() - _startclick < 200)
					handleClick(view, event.getX(), event.getY());
				// fall through

			case MotionEvent.ACTION_CANCEL:
				if (velocityTracking)
				{
					tracker = _velocity;
					// The tracker is recycled below and _velocity cleared, so the next DOWN obtains a
					// new one.
					_velocity.computeCurrentVelocity(1000);

					// free up the resources; a repeated recycle raises an exception
					try
					{
						tracker.recycle();
					}
					catch (IllegalStateException ise) { ; }
					_velocity = null;
				}
				break;
		}

		return true;
	}

	public boolean hitTest(float x, float y, final PointF result)
	{
		// Points outside viewBounds are rejected before mapping, so result is only written on a
		// hit.
		if (!viewBounds.contains((int)x, (int)y))
		{
			return false;
		}

		// translate to overlay space in normalized coordinates [-1.0 ... 1,0]
		x = normalizedBounds.left + normalizedBounds.width() * (x - viewBounds.left) / viewBounds.width();
		// Y is measured up from the bottom edge and the height negated, so screen-down maps to
		// normalized-down: bottom gives top of normalizedBounds (-1), top gives +1.
		y = normalizedBounds.top + normalizedBounds.height() * (y - viewBounds.bottom) / -viewBounds.height();

		result.set(x, y);
		return true;
	}

	public final boolean isSpanChanged(ScaleGestureDetector detector)
	{
		float span = detector.getCurrentSpan();

		// A scale change counts only once the span differs from startSpan by more than scaleSlop
		// pixels in either direction.
		return Math.abs(startSpan-span) > scaleSlop;
	}

	public void notifyListeners(final OverlayListener.OverlayEvents event)
	{
		if (_listeners == null) return;

		switch (event)
		{
			case OVERLAY_OPENED:
				for (OverlayListener p : _listeners)
				{
					p.onOverlayOpened(this);
				}
				break;

			case OVERLAY_CLOSED:
				for (OverlayListener p : _listeners)
				{
					p.onOverlayClosed(this);
				}
				break;

			case OVERLAY_CLOSING:
				for (OverlayListener p : _listeners)
				{
					p.onOverlayClosing(this);
				}
				break;

			case OVERLAY_REDRAW:
				for (OverlayListener p : _listeners)
				{
					p.onOverlayRedraw(this);
				}
				break;
		}
	}

	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	public void onAttach(Context context) { super.onAttach(context); }

	@Override
	public void onAttachFragment(Fragment childFragment) { super.onAttachFragment(childFragment); }

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Maintain rotation and orientation
		_rotation = getRotation();
		_orientation = newConfig.orientation;
	}

	@Override
	public void onDetach() { super.onDetach(); }

	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		Log.d(TAG, "onDoubleTap: " + event.toString());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event)
	{
		Log.d(TAG, "onDoubleTapEvent: " + event.toString());
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		Log.d(TAG, "onDown: " + event.toString());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
						   float velocityY)
	{
		Log.d(TAG, "onFling: " + event1.toString() + event2.toString());
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		Log.d(TAG, "onLongPress: " + event.toString());
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
							float distanceY)
	{
		Log.d(TAG, "onScroll: " + event1.toString() + event2.toString());
		return true;
	}

	public void onScaleDown(View view, float focus) { ; }

	public void onScaleUp(View view, float focus) { ; }

	@Override
	public void onShowPress(MotionEvent event)
	{
		Log.d(TAG, "onShowPress: " + event.toString());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		Log.d(TAG, "onSingleTapConfirmed: " + event.toString());
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		Log.d(TAG, "onSingleTapUp: " + event.toString());
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Register touch event
		_rootview.setOnTouchListener(this);

		// Initialize key handling
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(keyListener);

		// Set the fragment behavior for onBackPressed to handle within this object
		final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new BackPressedCallback(this));

		_rootview.setOnKeyListener(keyListener);

		// Notify listeners of opened event
		notifyListeners(OverlayListener.OverlayEvents.OVERLAY_OPENED);
	}


	public abstract void updateView();

	public void removeOverlayListener(final OverlayListener listener)
	{
		if (_listeners != null)
		{
			_listeners.remove(listener);
			// An empty list is dropped back to null, matching the lazy creation in
			// addOverlayListener and the null check in notifyListeners.
			if (_listeners.size() == 0)
			{
				_listeners = null;
			}
		}
	}

	public void update()
	{
		// Updates are posted to the UI thread so update may be called from any thread.
		_activity.runOnUiThread(new UpdateRunnable(this));
	}
}
