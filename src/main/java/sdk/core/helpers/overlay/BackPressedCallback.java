package sdk.core.helpers.overlay;

import androidx.activity.OnBackPressedCallback;

import app.captureid.captureidlibrary.overlays.Overlay;

/***********************************************************************************************************************
 * Back press handling of an overlay: the back press is handled by {@link Overlay#onBackPressed()}.
 * <p>
 * Overlay hands this object to the OnBackPressedDispatcher as its fallback Runnable, so it is both the callback and
 * the runnable the dispatcher calls when no enabled callback is registered.
 **********************************************************************************************************************/
public class BackPressedCallback
	extends OnBackPressedCallback
	implements Runnable
{
	private final Overlay _overlay;


	public BackPressedCallback(final Overlay overlay)
	{
		// The callback is created enabled, so the dispatcher routes back presses to it as soon as
		// it is added.
		super(true);
		_overlay = overlay;
	}

	@Override
	public void handleOnBackPressed()
	{
		_overlay.onBackPressed();
	}

	@Override
	public void run()
	{
		// Both routes share one path, so each back press reaches onBackPressed once, whichever way
		// the dispatcher calls.
		handleOnBackPressed();
	}
}
