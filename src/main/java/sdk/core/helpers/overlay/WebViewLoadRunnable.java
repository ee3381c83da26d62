package sdk.core.helpers.overlay;

import app.captureid.captureidlibrary.overlays.DataOverlay;

/***********************************************************************************************************************
 * Loads the data of a {@link DataOverlay} into its WebView; posted to the main thread by DataOverlay.setData.
 **********************************************************************************************************************/
public class WebViewLoadRunnable
	implements Runnable
{
	private final DataOverlay _overlay;
	private final String _data;


	public WebViewLoadRunnable(final DataOverlay overlay, final String data)
	{
		_overlay = overlay;
		// Captured when posted, so this loads the data as it was then, even if the overlay gets
		// new data before this runs.
		_data = data;
	}

	@Override
	public void run()
	{
		// Loaded as HTML text; with a base URL call, characters such as '#' and '%' in the data need no encoding.
		DataOverlay.getWebView(_overlay).loadDataWithBaseURL(null, _data, "text/html", "UTF-8", null);
	}
}
