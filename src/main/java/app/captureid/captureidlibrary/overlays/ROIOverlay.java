/*
 * Provides the fragment view of the region-of-interest overlay. onCreateView inflates the
 * roi_overlay layout with the overlay's _parent as root and gives it a clear background.
 * closeInstance and updateView are empty, so closing or refreshing this overlay needs nothing
 * beyond what its base class does.
 */
package app.captureid.captureidlibrary.overlays;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.captureid.captureidlibrary.R;

/***********************************************************************************************************************
 * Transparent overlay over the camera preview for the decoder's region of interest.
 **********************************************************************************************************************/
public class ROIOverlay extends Overlay
{
	public final static String TAG = ROIOverlay.class.getSimpleName();


	/***********************************************************************************************************************
	 * Overlay Interfaces
	 **********************************************************************************************************************/
	@Override
	public void closeInstance()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Takes the activity from the one the fragment is attached to at the moment its view is
		// built.
		_activity = getActivity();

		_rootview = (ViewGroup) inflater.inflate(R.layout.roi_overlay, _parent);
		// A clear background keeps the camera preview beneath visible through the overlay.
		_rootview.setBackgroundColor(Color.TRANSPARENT);

		return _rootview;
	}

	@Override
	public void updateView()
	{

	}
}
