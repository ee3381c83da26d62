package app.captureid.captureidlibrary.overlays;

/***********************************************************************************************************************
 * Receives the life cycle events of an overlay, sent by {@link Overlay#notifyListeners(OverlayEvents)}.
 **********************************************************************************************************************/
public interface OverlayListener
{
	/***********************************************************************************************************************
	 * Overlay events
	 * <p>
	 * Overlay.notifyListeners calls the callback of the same name for each event.
	 **********************************************************************************************************************/
	enum OverlayEvents
	{
		/**
		 * Each event maps to the callback of the same name. A new event has no callback until one
		 * is declared below.
		 */
		OVERLAY_OPENED,		// onOverlayOpened
		OVERLAY_CLOSED,		// onOverlayClosed
		OVERLAY_CLOSING,	// onOverlayClosing
		OVERLAY_REDRAW;		// onOverlayRedraw
	}


	/***********************************************************************************************************************
	 * Callbacks
	 **********************************************************************************************************************/
	void onOverlayOpened(Overlay overlay);

	/**
	 * None of the callbacks has a default body, so every listener has to implement all four, even
	 * the ones it ignores.
	 */
	void onOverlayClosed(Overlay overlay);

	void onOverlayClosing(Overlay overlay);

	void onOverlayRedraw(Overlay overlay);
}
