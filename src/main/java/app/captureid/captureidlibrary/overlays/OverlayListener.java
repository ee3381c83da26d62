package app.captureid.captureidlibrary.overlays;

/***********************************************************************************************************************
 * Receives the life cycle events of an overlay, sent by {@link Overlay#notifyListeners(OverlayEvents)}.
 **********************************************************************************************************************/
public interface OverlayListener
{
	/***********************************************************************************************************************
	 * Overlay events
	 * <p>
	 * Overlay.notifyListeners switches on the ordinal, so the order of the constants selects the callback.
	 **********************************************************************************************************************/
	enum OverlayEvents
	{
		OVERLAY_OPENED,		// 0: onOverlayOpened
		OVERLAY_CLOSED,		// 1: onOverlayClosed
		OVERLAY_CLOSING,	// 2: onOverlayClosing
		OVERLAY_REDRAW;		// 3: onOverlayRedraw
	}


	/***********************************************************************************************************************
	 * Callbacks
	 **********************************************************************************************************************/
	void onOverlayOpened(Overlay overlay);

	void onOverlayClosed(Overlay overlay);

	void onOverlayClosing(Overlay overlay);

	void onOverlayRedraw(Overlay overlay);
}
