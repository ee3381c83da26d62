package sdk.core.helpers.overlay;

import android.view.KeyEvent;
import android.view.View;

import app.captureid.captureidlibrary.overlays.Overlay;

/***********************************************************************************************************************
 * Key listener of an overlay's views: the back key is handed to {@link Overlay#onBackPressed()}.
 **********************************************************************************************************************/
public class OverlayKeyListener
	implements View.OnKeyListener
{
	private final Overlay _overlay;


	public OverlayKeyListener(final Overlay overlay)
	{
		_overlay = overlay;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Only the release of the back key is passed on; when the overlay does not consume it, the
		// activity handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			// The overlay's answer is passed on: true consumes the key, and false lets it go on to
			// the activity.
			return _overlay.onBackPressed();
		}

		// ACTION_DOWN of the back key and every other key return false, so the view and the
		// activity still get them.
		return false;
	}
}
