package app.captureid.captureidlibrary;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quasavex.decoder.CortexDecoderLibrary;

import org.json.JSONObject;

/**
 * Minimal scanner that shows the camera preview inside a given layout
 */
public class SimpleScanner {

    private static final String LOG_TAG = SimpleScanner.class.getSimpleName();

    // Shared object reference
    public static SimpleScanner sharedInstance;

    /**
     * Gets the shared CortexDecoderLibrary object
     */
    public CortexDecoderLibrary cortexLibrary;

    // Context
    public Context context;

    public Point displaySize;

    /**
     * Gets the singleton shared object of the scanner
     *
     * @param activity The activity object
     * @return SimpleScanner object
     */
    public static SimpleScanner getSharedObject(Context activity) {
        if (sharedInstance == null) {
            sharedInstance = new SimpleScanner(activity);
        }

        return sharedInstance;
    }

    public SimpleScanner(Context context) {
        this.context = context;
        cortexLibrary = CortexDecoderLibrary.sharedObject(this.context, "");
    }

    /**
     * Stops the camera preview and releases the shared object
     */
    public void closeSharedObject() {
        // Clearing the instance makes the next getSharedObject call build a new scanner around the
        // current context.
        cortexLibrary.stopCameraPreview();
        sharedInstance = null;
    }

    /**
     * Must be called before startScanner, which reads displaySize.
     */
    public void setDisplaySize(Point displaySize) {
        this.displaySize = displaySize;
    }

    public void startScanner(ConstraintLayout constraintLayout) {
        // The preview view can have only one parent, so it is detached from any previous container
        // before being added again.
        BoundedLayout boundLayout = new BoundedLayout(context, displaySize.x, displaySize.y, displaySize.y);
        if (cortexLibrary.getCameraPreview().getParent() != null) {
            ((ViewGroup) cortexLibrary.getCameraPreview().getParent()).removeView(cortexLibrary.getCameraPreview());
        }
        boundLayout.addView(cortexLibrary.getCameraPreview());
        constraintLayout.addView(boundLayout);
        cortexLibrary.startCameraPreview();
    }

    public void setConfiguration(JSONObject configurations) {

    }
}
