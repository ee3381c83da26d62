package sdk.core.helpers.overlay;

import app.captureid.captureidlibrary.overlays.Overlay;

/***********************************************************************************************************************
 * Runs an overlay's view update on the UI thread, posted there by {@link Overlay#update()}.
 **********************************************************************************************************************/
public class UpdateRunnable
	implements Runnable
{
	/**
	 * Held until the posted runnable runs, so the overlay stays reachable at least that long.
	 */
	private final Overlay _overlay;


	public UpdateRunnable(final Overlay overlay)
	{
		_overlay = overlay;
	}

	@Override
	public void run()
	{
		// Touches the overlay's views, so it must run on the UI thread and not on the thread that
		// posted it.
		_overlay.updateView();
	}
}
