package app.captureid.captureidlibrary.overlays;

import android.view.GestureDetector;

/***********************************************************************************************************************
 * Gesture listener slot of an overlay ({@link Overlay#_gesturelistener}): the gesture and double tap callbacks of a
 * GestureDetector, as the overlay itself receives them.
 **********************************************************************************************************************/
public interface OverlayGestureListener
	extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
}
