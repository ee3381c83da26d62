/*
 * Shows the decoder's camera preview in a fragment, wraps the inflated layout in a BoundedLayout
 * sized from dp bounds, and connects the five child overlays to the shared Cortex decoder.
 * getInstance keeps one static instance per activity and sets or clears the bounds that
 * onCreateView reads when it builds the layout. onViewCreated then finds the overlays under the
 * "decoder" fragment tag, attaches the preview, starts decoding and applies zoom and tolerance.
 * The control overlay's events come in through controlEventListener. splitLayout, toleranceLevel
 * and zoomFactor are read only in onViewCreated, so they must be set before it runs.
 */
package app.captureid.captureidlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.captureid.captureidlibrary.listeners.ControlEventListener;
import app.captureid.captureidlibrary.listeners.DecoderEventListener;
import app.captureid.captureidlibrary.overlays.AROverlay;
import app.captureid.captureidlibrary.overlays.CameraOverlay;
import app.captureid.captureidlibrary.overlays.ControlOverlay;
import app.captureid.captureidlibrary.overlays.DataOverlay;
import app.captureid.captureidlibrary.overlays.ROIOverlay;
import app.captureid.captureidlibrary.util.Utils;

import com.quasavex.decoder.CortexDecoderLibrary;

/**
 * Fragment hosting the decoder preview and its overlays.
 */
public class DecoderFragment extends BaseFragment {
    public static final String logTag = DecoderFragment.class.getSimpleName();

    /**
     * Single instance reused across getInstance calls with the same activity; another activity,
     * such as the one recreated on rotation, gets a new instance.
     */
    public static DecoderFragment sharedInstance;

    /**
     * Cortex library object reference
     */
    public CortexDecoderLibrary cortexLibrary;

    /**
     * Overlays
     */
    public AROverlay arOverlay = null;
    public ControlOverlay controlOverlay = null;
    public CameraOverlay cameraOverlay = null;
    public DataOverlay dataOverlay = null;
    public ROIOverlay roiOverlay = null;

    /**
     * Bounds of the decoder view
     */
    public int boundsWidth = 0;
    public int boundsX = 0;
    public int boundsY = 0;
    public int boundsPadding = 0;

    public boolean splitLayout = false;
    /**
     * Applied only when splitLayout is true; otherwise onViewCreated fixes the tolerance at 10.
     */
    public int toleranceLevel = 10;

    /**
     * Zoom factor
     */
    public float zoomFactor = 1.0f;

    /**
     * Listeners
     */
    public DecoderEventListener decoderEventListener;

    public Point displaySize = new Point();

    /**
     * Registered on the control overlay in onViewCreated, so it receives no events before the view
     * exists.
     */
    public ControlEventListener controlEventListener = new ControlEventListener() {

        @Override
        public void onScanRequested(View view) {
            // A set DecoderEventListener takes over the scan request entirely; only when none is
            // set does the fragment start decoding on its own.
            if (decoderEventListener != null) {
                decoderEventListener.onScanRequested(view);
            } else {
                if (cortexLibrary != null) {
                    cortexLibrary.startDecoding();
                }
            }
        }

        @Override
        public void onCameraTorchEnabled() {
            boolean torchEnabled = false;
            if (cortexLibrary != null) {
                // Asks for the opposite of the current torch state and shows whatever state the
                // library returns, so the button matches the camera even if the switch fails.
                // controlOverlay is set in onViewCreated.
                torchEnabled = cortexLibrary.enableCameraTorch(!cortexLibrary.getCameraTorchEnabled());
                controlOverlay.setTorchEnabled(torchEnabled);
            }
        }

        @Override
        public void onCloseClick() {
            close();
        }

        @Override
        public void onValueChanged(int value) {
            if (cortexLibrary != null) {
                // Slider values are tenths of zoom, on the same scale as setZoomMinMax: a value of
                // 15 gives a zoom of 1.5.
                cortexLibrary.setCameraZoom(true, ((float) value / 10));
            }
        }
    };

    /**
     * Returns the shared instance
     * @return
     */
    public static DecoderFragment getInstance(Activity activity) {
        Log.d(logTag, "getInstance");

        // Activities are compared by identity, so a recreated activity always gets a fresh
        // fragment instead of one tied to the old activity.
        if (sharedInstance == null || sharedInstance._activity != activity) {
            sharedInstance = new DecoderFragment();
            sharedInstance._activity = activity;
            sharedInstance._fragmentname = "decoder";
        }

        // Bounds are cleared on every call, so a plain getInstance after a bounded one does not
        // keep the earlier size or position.
        sharedInstance.boundsWidth = 0;
        sharedInstance.boundsX = 0;
        sharedInstance.boundsY = 0;
        sharedInstance.boundsPadding = 0;

        return sharedInstance;
    }

    public static DecoderFragment getInstance(Activity activity, int boundsPadding, int width, int x, int y) {
        Log.d(logTag, "getInstance");

        if (sharedInstance == null || sharedInstance._activity != activity) {
            sharedInstance = new DecoderFragment();
            sharedInstance._activity = activity;
            sharedInstance._fragmentname = "decoder";
        }

        // Width and padding are in dp and converted in onCreateView; x and y are passed on to
        // BoundedLayout without conversion.
        sharedInstance.boundsWidth = width;
        sharedInstance.boundsX = x;
        sharedInstance.boundsY = y;
        sharedInstance.boundsPadding = boundsPadding;

        return sharedInstance;
    }

    @Override
    public void closeInstance() {
        // cameraOverlay is assigned in onViewCreated, so this needs the view to have been created
        // first.
        cameraOverlay.closeInstance();
    }

    @Override
    public void close() {
        // Trigger the standard close procedure
        super.close();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview = (ViewGroup) inflater.inflate(R.layout.decoder_layout, null);

        // The padding is added to the width and also used as the top padding, so content starts
        // below it: width 300 and padding 20 give a 320 dp wide layout with 20 dp free at the top.
        BoundedLayout boundLayout = new BoundedLayout(_activity, (int) Utils.dp2px(boundsWidth + boundsPadding, _activity), boundsX, boundsY);
        boundLayout.setPadding(0, (int) Utils.dp2px(boundsPadding, _activity), 0, 0);
        boundLayout.addView(_rootview);
        // With a provided view, the bounded layout is built but never attached, and displaySize
        // stays unfilled; displaySize is read later only in split layout.
        if (_providedView == null) {
            if (_parentView == null) {
                _activity.addContentView(boundLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                _parentView.addView(boundLayout);
            }

            _activity.getWindowManager().getDefaultDisplay().getSize(displaySize);

            return boundLayout;
        } else {
            return _providedView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cortexLibrary = CortexDecoderLibrary.sharedObject(_activity, "");

        // Each lookup needs this fragment to have been added under the tag "decoder" and its
        // layout to contain the overlay ids.
        arOverlay = (AROverlay) _activity.getFragmentManager().findFragmentByTag("decoder").getChildFragmentManager().findFragmentById(R.id.ar_overlay);
        controlOverlay = (ControlOverlay)  _activity.getFragmentManager().findFragmentByTag("decoder").getChildFragmentManager().findFragmentById(R.id.control_overlay);
        cameraOverlay = (CameraOverlay) _activity.getFragmentManager().findFragmentByTag("decoder").getChildFragmentManager().findFragmentById(R.id.preview_overlay);
        dataOverlay = (DataOverlay) _activity.getFragmentManager().findFragmentByTag("decoder").getChildFragmentManager().findFragmentById(R.id.data_overlay);
        roiOverlay = (ROIOverlay) _activity.getFragmentManager().findFragmentByTag("decoder").getChildFragmentManager().findFragmentById(R.id.roi_overlay);

        // The AR overlay gets the preview holder and the library, and the preview is placed in the
        // camera overlay before decoding starts, so the first frames have somewhere to be drawn.
        arOverlay.setCameraPreviewHolder((RelativeLayout) cameraOverlay.getRootView());
        arOverlay.setCortexLibrary(cortexLibrary);
        cameraOverlay.createPreview(cortexLibrary.getCameraPreview());
        cortexLibrary.startDecoding();

        controlOverlay.setEventListener(controlEventListener);

        // Only a layout added to a parent view gets the delayed updateView call, 200 ms after the
        // view is created.
        if (_providedView == null && _parentView != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              updateView();
                          }
                      }, 200L
            );
        }

        if (cortexLibrary.isZoomSupported()) {
            // In tenths of zoom: a max zoom of 3.7 gives an upper limit of 37, and a zoomFactor of
            // 1.5 gives a start value of 15.
            controlOverlay.setZoomMinMax(10, (int) (cortexLibrary.getMaxZoom() * 10), (int) (zoomFactor * 10), 5);
        }

        // Zoom is set even when zoom support is not reported, using the same zoomFactor that seeds
        // the slider.
        cortexLibrary.setCameraZoom(true, zoomFactor);

        if (cortexLibrary.isFixedExposureModeSupported()) {
            cortexLibrary.getExposureCompensationRange();
            cortexLibrary.getExposureStep();
            cortexLibrary.getExposureValue();
        }

        // Default tolerance; the split-layout branch below replaces it with toleranceLevel.
        cortexLibrary.setDecoderToleranceLevel(10);

        if (splitLayout) {
            // The cast holds because onCreateView always adds _rootview to a BoundedLayout.
            BoundedLayout parent = ((BoundedLayout) _rootview.getParent());

            int contentCenterY = (parent.getBoundedHeight() - parent.getPaddingTop()) / 2;

            int displayCenterY = (displaySize.y / 2);

            // Disable buttons for split-view
            controlOverlay.enableButtons(false);

            cortexLibrary.setDecoderToleranceLevel(toleranceLevel);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateView() {
    }

    /**
     * Enables or disables the highlight of barcodes in the viewfinder area
     * @param enable
     */
    public void enableHighlightBarcodes(boolean enable) {
        // Before onViewCreated arOverlay is null, and the request is dropped.
        if (arOverlay != null) {
            arOverlay.setHighlightBarcodes(enable);
        }
    }

    public void setDecoderEventListener(DecoderEventListener decoderEventListener) {
        this.decoderEventListener = decoderEventListener;
    }

    public ControlOverlay getControlOverlay() {
        return controlOverlay;
    }

    public DataOverlay getDataOverlay() {
        return dataOverlay;
    }

    public CameraOverlay getCameraOverlay() {
        return cameraOverlay;
    }

    public ROIOverlay getROIOverlay() {
        return roiOverlay;
    }

    public AROverlay getAROverlay() {
        return arOverlay;
    }

    public void setAimStyle(ControlOverlay.AimStyle aimStyle, int color, int width, int height) {
        // There is no null check here, unlike setPicklistMode, so this needs onViewCreated to have
        // run.
        controlOverlay.setAimStyle(aimStyle, color, width, height);
    }

    // API method to enable or disable picklist mode
    public void setPicklistMode(boolean enable) {
        if (controlOverlay != null) {
            controlOverlay.setPicklistMode(enable);
        }
    }

    public void setToleranceLevel(int value) {
        this.toleranceLevel = value;
    }

    public void setSplitLayout(boolean value) {
        this.splitLayout = value;
    }

    public static CortexDecoderLibrary getCortexLibrary(DecoderFragment decoderFragment) {
        return decoderFragment.cortexLibrary;
    }

    public static DecoderEventListener getDecoderEventListener(DecoderFragment decoderFragment) {
        return decoderFragment.decoderEventListener;
    }
}
