/*
 * Shows text in a transparent WebView overlay. onCreateView inflates the layout into _parent and
 * keeps the WebView; setData fills placeholders in a template from JSON and posts a
 * WebViewLoadRunnable with the result to the main looper.
 */
package app.captureid.captureidlibrary.overlays;

import sdk.core.helpers.overlay.WebViewLoadRunnable;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.captureid.captureidlibrary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

public class DataOverlay extends Overlay
{
	public final static String TAG = DataOverlay.class.getSimpleName();

	// View references
	public WebView webView = null;

	// Accessor for helper classes outside this package
	public static WebView getWebView(DataOverlay overlay)
	{
		return overlay.webView;
	}

	@Override
	public void closeInstance()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_activity = getActivity();

		_rootview = (ViewGroup) inflater.inflate(R.layout.data_overlay, _parent);
		_rootview.setBackgroundColor(Color.TRANSPARENT);
		webView = _rootview.findViewById(R.id.wv_data);
		webView.setBackgroundColor(Color.TRANSPARENT);

		return _rootview;
	}

	@Override
	public void updateView()
	{

	}

	public void setData(String data, JSONArray json)
	{
		try
		{
			// Only the first object of the array supplies values; each of its keys replaces every
			// matching placeholder in the template.
			JSONObject json_data = json.getJSONObject(0);
			for (int i=0; i<json_data.names().length(); i++)
			{
				// Matches the key in double braces with optional spaces inside, so both {{name}}
				// and {{ name }} are replaced.
				String key = String.format("\\{\\{([ ]*%s[ ]*)\\}\\}", json_data.names().getString(i));
				String value = json_data.getString(json_data.names().getString(i));
				// quoteReplacement keeps $ and \ in values literal instead of treating them as
				// group references.
				data = data.replaceAll(key, Matcher.quoteReplacement(value));
			}
		}
		catch (JSONException jse)
		{
			jse.printStackTrace();
		}

		Handler mainThread = new Handler(Looper.getMainLooper());
		Runnable runnable = new WebViewLoadRunnable(this, data);

		mainThread.post(runnable);
	}
}
