package overlay.support.internal.callbacks;

import android.view.View;
import android.widget.LinearLayout;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Slider button of the control overlay: slides the camera controls out when they are shown and back in when they
 * are hidden.
 */
public class SliderClickListener implements View.OnClickListener {
    private final ControlOverlay overlay;

    public SliderClickListener(ControlOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        LinearLayout cameraControls = ControlOverlay.getCameraControls(overlay);
        // Anything but VISIBLE, including INVISIBLE, counts as hidden and slides the controls in.
        if (cameraControls.getVisibility() == View.VISIBLE) {
            // A hidden view that still has an animation is drawn until the animation ends.
            cameraControls.startAnimation(ControlOverlay.getSlideOutAnimation(overlay));
            cameraControls.setVisibility(View.GONE);
        } else {
            // The controls are made visible before the animation starts, so the slide-in is drawn
            // from its first frame.
            cameraControls.setVisibility(View.VISIBLE);
            cameraControls.startAnimation(ControlOverlay.getSlideInAnimation(overlay));
        }
    }
}
