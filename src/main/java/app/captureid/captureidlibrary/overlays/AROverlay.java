/*
 * Draws highlight outlines over the camera preview for barcodes the decoder reports, and lets a
 * tap pick one of them. Positions arrive through addBarcodePosition, which posts an AddBarcodeTask
 * to the main looper. createBarcodeView maps the decoder's corner coordinates into preview pixels,
 * builds a BarcodeFinderView, stores it in barcodeViews keyed by barcode text and adds it to the
 * root view. Removal and reset requests are also posted to the main thread, so view changes happen
 * there. If setCortexLibrary or setCameraPreviewHolder has not been called, createBarcodeView and
 * markSelection do nothing, and positions are ignored until setHighlightBarcodes(true).
 */
package app.captureid.captureidlibrary.overlays;

import overlay.support.internal.callbacks.OverlayBarcodeListener;
import overlay.support.internal.callbacks.RemoveBarcodesTask;
import overlay.support.internal.callbacks.RemoveBarcodeTask;
import overlay.support.internal.callbacks.AddBarcodeTask;
import overlay.support.internal.callbacks.ResetBarcodesTask;
import overlay.support.internal.callbacks.TimeoutTask;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.captureid.captureidlibrary.R;
import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.BarcodePosition;
import app.captureid.captureidlibrary.result.BarcodeSelectionView;
import app.captureid.captureidlibrary.util.SensorControl;
import app.captureid.captureidlibrary.util.Size;

import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class AROverlay extends Overlay {
    public static final String LOG_TAG = "AROverlay";

    /**
     * Its parent's second child is measured in createBarcodeView to find the visible height.
     */
    public RelativeLayout cameraPreviewHolder;
    public View cameraPreview;
    public CortexDecoderLibrary cortexLibrary;
    public boolean highlightBarcodes = false;
    /**
     * An ArrayList, so adding the same barcode twice keeps both entries. setPositiveBarcode
     * replaces the whole list with one entry.
     */
    public ArrayList<String> positiveBarcodes = new ArrayList<>();
    /**
     * Lime green at alpha 104 of 255, about 41% opaque. Every finder view built in
     * createBarcodeView is stroked with it.
     */
    public int positiveColor = Color.argb(104, 50, 205, 50);
    public SensorControl sensorControl;

    /**
     * setCameraPreviewSize fills these, but the rotation-0 path in createBarcodeView overwrites
     * them with the live preview view's size on each call.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Filled in onCreateView. createBarcodeView reads heightPixels, so the view must exist before
     * any barcode view is built.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Created lazily by startTimer and then reused. At most one timeoutTask is pending on it at a
     * time.
     */
    public Timer timer = null;
    public TimerTask timeoutTask;

    /**
     * Keyed by barcode text, so a later view for the same text replaces the earlier map entry.
     * ConcurrentHashMap lets getBarcodeAtPosition iterate while other threads add or remove
     * entries.
     */
    public ConcurrentHashMap<String, BarcodeFinderView> barcodeViews = new ConcurrentHashMap<>();
    public Object lock = new Object();
    /**
     * Set by getBarcodeAtPosition on a hit. markSelection(true) reads its points.
     */
    public BarcodeFinderView selectedView = null;
    public BarcodeSelectionView selectionView = null;

    /**
     * One listener bound to this overlay, attached to every finder view that createBarcodeView
     * builds.
     */
    public BarcodeFinderEventListener barcodeFinderEventListener = new OverlayBarcodeListener(this);

    public AROverlay() {
        // default negative colour and camera resolution, not kept by this overlay
        Color.argb(56, 255, 0, 0);
        Resolution resolution = Resolution.Resolution_1280x720;
    }

    /**
     * Static accessors that hand the lock, the view map and the sensor control to code outside the
     * instance.
     */
    public static Object getLock(AROverlay overlay) {
        return overlay.lock;
    }

    public static ConcurrentHashMap getBarcodeViews(AROverlay overlay) {
        return overlay.barcodeViews;
    }

    public static SensorControl getSensorControl(AROverlay overlay) {
        return overlay.sensorControl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // _rotation is read only here. createBarcodeView switches on this stored value.
        _activity = getActivity();
        _rotation = getRotation();

        // With a non-null root, inflate attaches the layout to _parent and returns _parent itself,
        // so _rootview is that parent group.
        _rootview =  (ViewGroup) inflater.inflate(R.layout.ar_overlay, _parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);

        displayMetrics = new DisplayMetrics();
        // The screen height is used later to work out how much of the preview is visible.
        _activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return _rootview;
    }

    @Override
    public void updateView() {
    }

    @Override
    public void closeInstance() {
        // Pops the activity's fragment back stack synchronously, removing the top entry before
        // returning.
        _activity.getFragmentManager().popBackStackImmediate();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void setCameraPreviewHolder(RelativeLayout cameraPreviewHolder) {
        this.cameraPreviewHolder = cameraPreviewHolder;
    }

    /**
     * Also captures the decoder's preview view, whose size is the target space for mapped corners.
     * A null library fails here on getCameraPreview.
     */
    public void setCortexLibrary(CortexDecoderLibrary cortexLibrary) {
        this.cortexLibrary = cortexLibrary;
        cameraPreview = this.cortexLibrary.getCameraPreview();
    }

    public void setCameraPreviewSize(Size size) {
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
    }

    public void setCameraResolution(Resolution size) {
    }

    public void setPositiveColor(int color) {
        positiveColor = color;
    }

    public void setNegativeColor(int color) {
    }

    public void setHighlightBarcodes(boolean highlight) {
        setHighlightBarcodes(highlight, null);
    }

    /**
     * When highlighting is on and no control is given, a SensorControl is built from _activity, so
     * onCreateView must have run first. With highlight false and a null control, sensorControl
     * stays null.
     */
    public void setHighlightBarcodes(boolean highlight, SensorControl control) {
        highlightBarcodes = highlight;
        sensorControl = control;
        if(sensorControl == null && highlightBarcodes) {
            sensorControl = new SensorControl(_activity);
        }
    }

    public void addPositiveBarcode(String barcode) {
        positiveBarcodes.add(barcode);
    }

    public void clearPositiveBarcodes() {
        positiveBarcodes.clear();
    }

    public void setPositiveBarcode(String barcode) {
        positiveBarcodes.clear();
        positiveBarcodes.add(barcode);
    }

    /**
     * While highlighting is off, positions are dropped without effect. Posting to the main looper
     * lets decoder callbacks on other threads call this.
     */
    public void addBarcodePosition(BarcodePosition barcodePosition) {
        if(!highlightBarcodes) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new AddBarcodeTask(this, barcodePosition));
    }

    public void removeBarcodePosition(BarcodeData barcode) {
        // The emptiness check runs on the caller's thread and skips posting when no views are
        // shown.
        if(barcodeViews.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new RemoveBarcodeTask(this, barcode));
    }

    public void removeBarcodePositions(ArrayList<BarcodeData> barcodes) {
        if(barcodeViews.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new RemoveBarcodesTask(this, barcodes));
    }

    /**
     * Always posts, even when no views exist.
     */
    public void reset() {
        new Handler(Looper.getMainLooper()).post(new ResetBarcodesTask(this));
    }

    /**
     * The tap point is truncated to ints and tested against each view's bounding box. For a tap at
     * (120.7, 300.2), the point (120, 300) is tested. If boxes overlap, the last hit in the map's
     * unspecified iteration order wins, and each hit posts a reset. With no hit the method returns
     * null and selectedView keeps its old value.
     */
    public BarcodeData getBarcodeAtPosition(float x, float y) {
        BarcodeData selection = null;
        for(Map.Entry<String, BarcodeFinderView> entry : barcodeViews.entrySet()) {
            if(entry.getValue().getRect().contains((int)x, (int)y)) {
                selection = entry.getValue().getBarcode();
                selectedView = entry.getValue();
                reset();
            }
        }
        return selection;
    }

    public void markSelection(boolean selected) {
        // This method adds and removes views directly rather than posting, so it must be called on
        // the main thread.
        if (cortexLibrary == null || cameraPreviewHolder == null) {
            return;
        }

        if (selected) {
            // The selection view is built and added once from selectedView's points. selectedView
            // must be set first, by getBarcodeAtPosition finding a hit. Calling this with true again
            // keeps the view shown until a call with false removes it.
            if(selectionView == null) {
                selectionView = new BarcodeSelectionView(_activity, selectedView.getPoints());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                selectionView.setLayoutParams(layoutParams);
                _rootview.addView(selectionView);
            }
        } else {
            // A second false call finds selectionView null and does nothing.
            if(selectionView != null) {
                _rootview.removeView(selectionView);
                selectionView = null;
            }
        }
    }

    /**
     * Adds a view to _rootview, so it must run on the main thread. The timestamp is passed on to
     * updatePosition.
     */
    public static void createBarcodeView(AROverlay instance, BarcodePosition barcodePosition, long timestamp, SensorControl.Coordinates coordinates) {
        if (instance.cortexLibrary == null || instance.cameraPreviewHolder == null) {
            return;
        }

        BarcodeFinderView finderView = null;
        // Only ROTATION_0 maps corners. The other rotations build the view with an empty point
        // array.
        switch (instance._rotation) {
            case Surface.ROTATION_0 :
                // Eight ints, x and y for each of four corners in the decoder's frame.
                int[] corners = barcodePosition.getPositions();

                int offsetY = 0;

                instance.previewWidth = instance.cameraPreview.getWidth();
                instance.previewHeight = instance.cameraPreview.getHeight();

                // In portrait the frame's height is scaled onto the preview's width. For example,
                // a preview 1080 px wide with a resolution height of 720 gives a widthFactor of
                // 1.5.
                com.quasavex.util.Size resolution = instance.cortexLibrary.getSizeForROI();
                float widthFactor;
                if(instance._orientation == Configuration.ORIENTATION_PORTRAIT) {
                    widthFactor = (float)instance.previewWidth / (float)resolution.height;
                }
                else {
                    widthFactor = (float)instance.previewHeight / (float)resolution.height;
                }

                // The heightPixels terms cancel, so this equals the measured height of the
                // holder's parent's second child. For example, 2000 - (2000 - 1700) = 1700.
                int visibleHeight = instance.displayMetrics.heightPixels - (instance.displayMetrics.heightPixels - ((ViewGroup)instance.cameraPreviewHolder.getParent()).getChildAt(1).getMeasuredHeight());

                // Half the overflow is trimmed, centring the crop. A preview 1920 px high with
                // 1700 visible gives offsetY 110.
                if(instance.previewHeight > visibleHeight) {
                    offsetY = (int)((double)(instance.previewHeight - visibleHeight) * 0.5D);
                }

                // For each corner, screen x = previewWidth - y*factor and screen y = x*factor -
                // offsetY, so the frame is rotated a quarter turn. Corner (400, 200) with width
                // 1080, factor 1.5 and offset 110 maps to (780, 490).
                int[] positions = new int[8];
                positions[0] = (int) ((float) instance.previewWidth + ((float) corners[1] * -1.0f) * widthFactor);
                positions[1] = (int) ((((float) corners[0]) * widthFactor) - (float) offsetY);

                positions[2] = (int)((float)instance.previewWidth + (float)corners[3] * -1.0f * widthFactor);
                positions[3] = (int)((float)corners[2] * widthFactor - (float)offsetY);

                positions[4] = (int)((float)instance.previewWidth + (float)corners[5] * -1.0f * widthFactor);
                positions[5] = (int)((float)corners[4] * widthFactor - (float)offsetY);

                positions[6] = (int)((float)instance.previewWidth + (float)corners[7] * -1.0f * widthFactor);
                positions[7] = (int)((((float)corners[6] * widthFactor) - (float)offsetY));

                // The stroke is always positiveColor, whether or not the barcode is in
                // positiveBarcodes.
                finderView = new BarcodeFinderView(instance._activity, barcodePosition.getBarcodeData(), positions, instance.positiveColor);
                break;
            case Surface.ROTATION_90:
                finderView = new BarcodeFinderView(instance._activity, barcodePosition.getBarcodeData(), new int[0], instance.positiveColor);
                break;
            case Surface.ROTATION_180:
                finderView = new BarcodeFinderView(instance._activity, barcodePosition.getBarcodeData(), new int[0], instance.positiveColor);
                break;
            case Surface.ROTATION_270:
                finderView = new BarcodeFinderView(instance._activity, barcodePosition.getBarcodeData(), new int[0], instance.positiveColor);
                break;
        }

        // Passing null positions keeps the mapped points and only invalidates and starts the
        // view's 2000 ms timeout.
        finderView.setIndex(barcodePosition.getIndex());
        finderView.updatePosition(null, coordinates, timestamp);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        finderView.setLayoutParams(layoutParams);
        finderView.setBarcodeFinderEventListener(instance.barcodeFinderEventListener);

        instance.barcodeViews.put(barcodePosition.getBarcodeData().getBarcode(), finderView);
        instance._rootview.addView(finderView);
    }

    /**
     * The timeout is in milliseconds. Cancelling and purging the previous task means only the
     * latest TimeoutTask can fire, and it runs on the Timer's background thread.
     */
    public void startTimer(long timeout) {
        if (timer == null) {
            timer = new Timer();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timer.purge();
        }
        timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, timeout);
    }

}
