package sdk.core.helpers.overlay;

import app.captureid.captureidlibrary.overlays.Overlay;

/***********************************************************************************************************************
 * Initialization of a newly constructed overlay, run from the overlay's constructor before any view exists: sets
 * whether the overlay fragment is retained across activity re-creation.
 **********************************************************************************************************************/
public class OverlayInitTask
{
	public OverlayInitTask(final Overlay overlay, final boolean retainInstance)
	{
		// This runs in the overlay's constructor, so the setting holds from the fragment's first
		// attach on.
		overlay.setRetainInstance(retainInstance);
	}
}
