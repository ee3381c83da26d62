package sdk.core.helpers.overlay;

import android.view.ScaleGestureDetector;
import android.view.View;

import app.captureid.captureidlibrary.overlays.Overlay;

/***********************************************************************************************************************
 * Scale gesture listener of an overlay. A scale step is reported to {@link Overlay#onScaleUp(View, float)} or
 * {@link Overlay#onScaleDown(View, float)} once the span has moved more than the overlay's scale slop from the span
 * at the start of the step; the reported span then becomes the start of the next step.
 **********************************************************************************************************************/
public class OverlayScaleListener
	implements ScaleGestureDetector.OnScaleGestureListener
{
	private final Overlay _overlay;
	private final View _view;


	public OverlayScaleListener(final Overlay overlay, final View view)
	{
		_overlay = overlay;
		_view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// The first step is measured from the span at the start of the gesture.
		Overlay.setStartSpan(_overlay, detector.getCurrentSpan());
		// Returning true accepts the gesture. With false, the detector would not go on recognizing
		// it.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// Below the slop the step is not consumed, so the detector keeps measuring from the start of the step.
		if (!Overlay.checkSpanChanged(_overlay, detector))
		{
			return false;
		}

		// Spreading the fingers scales up, pinching scales down.
		float span = detector.getCurrentSpan();
		// A span equal to the start span counts as scaling down.
		if (span > _overlay.startSpan)
		{
			// Events below the slop were not consumed, so the detector's scale factor here is the
			// current span over the span of the last reported step.
			_overlay.onScaleUp(_view, detector.getScaleFactor());
		}
		else
		{
			_overlay.onScaleDown(_view, detector.getScaleFactor());
		}

		// The reported span becomes the start of the next step, matching the detector's own
		// reference after a consumed event.
		Overlay.setStartSpan(_overlay, span);
		return true;
	}

	/**
	 * There is nothing to finish here, because the next gesture sets a new start span in
	 * onScaleBegin.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) { ; }
}
