/*
 * Builds the on-screen camera controls from the control_overlay layout and wires their clicks to
 * listener objects created with this overlay. The controls are the caption, back, settings, flash,
 * direct-zoom and scan buttons, the zoom and exposure rows, and the aim graphics. onCreateView
 * looks up each widget once and keeps it in a field; most other methods only change visibility or
 * values on those stored views, so they need onCreateView to have run. Zoom state lives in
 * zoomLevel and the seek bar, and static helpers read and change both from outside. A back press
 * is consumed and passed to the ControlEventListener as a close click.
 */
package app.captureid.captureidlibrary.overlays;

import overlay.support.internal.callbacks.BackClickListener;
import overlay.support.internal.callbacks.SettingsClickListener;
import overlay.support.internal.callbacks.FlashClickListener;
import overlay.support.internal.callbacks.ZoomDirectClickListener;
import overlay.support.internal.callbacks.ScanClickListener;
import overlay.support.internal.callbacks.SliderClickListener;
import overlay.support.internal.callbacks.ZoomSeekBarListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.captureid.captureidlibrary.R;
import app.captureid.captureidlibrary.controls.AimView;
import app.captureid.captureidlibrary.listeners.ControlEventListener;

public class ControlOverlay extends Overlay {
    /**
     * Kept so a caption set before the view exists is applied when onCreateView runs.
     */
    public String caption = "";

    /**
     * Starts at 10 and changes only through the static setZoomLevel.
     */
    public int zoomLevel = 10;

    public ControlEventListener eventListener = null;

    public LinearLayout cameraControls;
    public LinearLayout zoomLayout;
    public LinearLayout exposureLayout;

    public LinearLayout buttonsLayout;
    /**
     * Both animations are loaded once in onCreateView.
     */
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    public ImageView zoomDirectButton;
    public ImageView settingsButton;
    public ImageView flashButton;
    public ImageView backButton;
    public TextView captionView;
    public LinearLayout scanLayout;

    public LinearLayout aimLayout;
    public LinearLayout squareLayout;
    public LinearLayout lineLayout;
    public LinearLayout rectLayout;
    public LinearLayout dotLayout;
    public LinearLayout extCrossLayout;
    public LinearLayout crossLayout;
    public LinearLayout cornersLayout;
    public LinearLayout rectWoLayout;

    public ImageView dotImage;
    public ImageView extCrossImage;
    public ImageView rectWoImage;
    public ImageView crossImage;
    public ImageView cornersImage;

    /**
     * Static accessors that let code outside the instance read the listener, controls, animations
     * and zoom level.
     */
    public static ControlEventListener getEventListener(ControlOverlay overlay) {
        return overlay.eventListener;
    }

    public static LinearLayout getCameraControls(ControlOverlay overlay) {
        return overlay.cameraControls;
    }

    public static Animation getSlideOutAnimation(ControlOverlay overlay) {
        return overlay.slideOutAnimation;
    }

    public static Animation getSlideInAnimation(ControlOverlay overlay) {
        return overlay.slideInAnimation;
    }

    public static int getZoomLevel(ControlOverlay overlay) {
        return overlay.zoomLevel;
    }

    /**
     * A programmatic setProgress still calls the bar's change listener, with fromUser false.
     */
    public static void setZoomProgress(ControlOverlay overlay, int progress) {
        ((SeekBar)overlay.zoomLayout.findViewById(R.id.sb_zoom)).setProgress(progress);
    }

    /**
     * Returns the level it stored so the caller can use it inline.
     */
    public static int setZoomLevel(ControlOverlay overlay, int level) {
        overlay.zoomLevel = level;
        return level;
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows give up their space. The decoder-controls and
     * top-bar rows are looked up from the root on each call.
     */
    public void enableButtons(boolean enable) {
        cameraControls.setVisibility(enable ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        backButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        _rootview.findViewById(R.id.ll_decoder_controls).setVisibility(enable ? View.VISIBLE : View.GONE);
        _rootview.findViewById(R.id.ll_topbar).setVisibility(!enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = getActivity();
        // With a non-null root, inflate attaches the layout to _parent and returns _parent, so
        // _rootview is that group.
        _rootview = (ViewGroup) inflater.inflate(R.layout.control_overlay, _parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);

        this.cameraControls = (LinearLayout) _rootview.findViewById(R.id.ll_camera_controls);

        // The application context is used to load the slide animations.
        slideInAnimation = AnimationUtils.loadAnimation(_activity.getApplicationContext(), R.anim.slide_in_ltr);
        slideOutAnimation = AnimationUtils.loadAnimation(_activity.getApplicationContext(), R.anim.slide_out_rtl);

        ((ImageView)_rootview.findViewById(R.id.iv_slider)).setOnClickListener(new SliderClickListener(this));

        settingsButton = (ImageView)_rootview.findViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(settingsClickListener);

        captionView = (TextView)_rootview.findViewById(R.id.tv_caption);
        // Applies any caption stored before the view existed.
        setCaption(caption);

        backButton = (ImageView)_rootview.findViewById(R.id.iv_back);
        backButton.setOnClickListener(backClickListener);

        // These rows are looked up inside cameraControls, not the whole root.
        zoomLayout = (LinearLayout)cameraControls.findViewById(R.id.ll_zoom);
        exposureLayout = (LinearLayout)cameraControls.findViewById(R.id.ll_exposure);

        buttonsLayout = (LinearLayout)cameraControls.findViewById(R.id.ll_buttons);
        zoomDirectButton = (ImageView)buttonsLayout.findViewById(R.id.iv_ctrl_zoom_direct);
        zoomDirectButton.setOnClickListener(zoomDirectClickListener);
        flashButton = (ImageView)buttonsLayout.findViewById(R.id.iv_ctrl_flash);
        flashButton.setOnClickListener(flashClickListener);

        aimLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim);
        AimView aimview = (AimView)aimLayout.findViewById(R.id.av_aim);
        squareLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_square);
        lineLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_line);
        rectLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_rect);
        dotLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_dot);
        extCrossLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_extcross);
        crossLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_cross);
        cornersLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_corners);
        rectWoLayout = (LinearLayout)_rootview.findViewById(R.id.ll_aim_rect_wo);

        dotImage = (ImageView)_rootview.findViewById(R.id.iv_aim_dot);
        extCrossImage = (ImageView)_rootview.findViewById(R.id.iv_aim_extcross);
        rectWoImage = (ImageView)_rootview.findViewById(R.id.iv_aim_rect_wo);
        crossImage = (ImageView)_rootview.findViewById(R.id.iv_aim_cross);
        cornersImage = (ImageView)_rootview.findViewById(R.id.iv_aim_corners);

        scanLayout = (LinearLayout)_rootview.findViewById(R.id.ll_scan);
        scanLayout.setOnClickListener(scanClickListener);

        return _rootview;
    }

    public void setCaption(String caption) {
        this.caption = caption;
        // The null check lets this run before onCreateView; the caption is then applied in
        // onCreateView.
        if(captionView != null) {
            captionView.setText(caption);
        }
    }

    @Override
    public void updateView() {

    }

    @Override
    public void closeInstance() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns true even without a listener, so the host always treats back as handled.
        if(eventListener != null) {
            eventListener.onCloseClick();
        }
        return true;
    }

    /**
     * The bar runs from 0 to max, and min and step are handed to ZoomSeekBarListener. Setting the
     * progress before attaching the new listener keeps that initial value from reaching it.
     */
    public void setZoomMinMax(int min, int max, int current, int step) {
        SeekBar seekBar = (SeekBar)zoomLayout.findViewById(R.id.sb_zoom);
        seekBar.setMax(max);
        seekBar.setProgress(current);

        seekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, step, min));

        zoomLayout.setVisibility(View.VISIBLE);
    }

    public void setExposureMinMax(int min, int max, int current, int step) {
        exposureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Field initialisers run during construction, before onCreateView, so these listeners exist
     * when the buttons are wired.
     */
    public View.OnClickListener backClickListener = new BackClickListener(this);

    public View.OnClickListener settingsClickListener = new SettingsClickListener(this);

    public View.OnClickListener flashClickListener = new FlashClickListener(this);

    /**
     * Shows the torch state on the flash button.
     */
    public void setTorchEnabled(boolean enabled) {
        flashButton.setActivated(enabled);
    }

    public void setEventListener(ControlEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The numbers run 0 to 8 in declaration order. Each enum constant is a single shared instance,
     * so setAimStyle changes the value for every user of that constant.
     */
    public enum AimStyle
    {
        AIMSTYLE_NONE(0),
        AIMSTYLE_DOT(1),
        AIMSTYLE_CROSS(2),
        AIMSTYLE_EXTCROSS(3),
        AIMSTYLE_CORNERS(4),
        AIMSTYLE_RECTANGLE(5),
        AIMSTYLE_REACTANGLE_WO(6),
        AIMSTYLE_SQUARE(7),
        AIMSTYLE_BAR(8);

        public int value;

        AimStyle(int value) {
            this.value = value;
        }

        public int getAimStyle() {
            return this.value;
        }
        public void setAimStyle(int value) { this.value = value;}
    }
    /**
     * All eight aim layouts are hidden first, using INVISIBLE so they keep their space, and then
     * at most one is shown; AIMSTYLE_NONE shows none. The colour is applied fully opaque only to
     * dot, cross, extended cross, corners and rectangle-wo. Red 255, green 0, blue 0 gives
     * 0xFFFF0000. Bar, rectangle and square ignore the colour.
     */
    public void setAimStyle(AimStyle aimStyle, int red, int green, int blue) {
        final int opacity = 255;
        lineLayout.setVisibility(View.INVISIBLE);
        squareLayout.setVisibility(View.INVISIBLE);
        rectLayout.setVisibility(View.INVISIBLE);
        dotLayout.setVisibility(View.INVISIBLE);
        extCrossLayout.setVisibility(View.INVISIBLE);
        crossLayout.setVisibility(View.INVISIBLE);
        cornersLayout.setVisibility(View.INVISIBLE);
        rectWoLayout.setVisibility(View.INVISIBLE);

        switch (aimStyle) {
            case AIMSTYLE_BAR: lineLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_CORNERS:
                cornersImage.setColorFilter(Color.argb(opacity, red, green, blue));
                cornersLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_CROSS:
                crossImage.setColorFilter(Color.argb(opacity, red, green, blue));
                crossLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_DOT:
                dotImage.setColorFilter(Color.argb(opacity, red, green, blue));
                dotLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_EXTCROSS:
                extCrossImage.setColorFilter(Color.argb(opacity, red, green, blue));
                extCrossLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_RECTANGLE: rectLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_REACTANGLE_WO:
                rectWoImage.setColorFilter(Color.argb(opacity, red, green, blue));
                rectWoLayout.setVisibility(View.VISIBLE); break;
            case AIMSTYLE_SQUARE: squareLayout.setVisibility(View.VISIBLE); break;
        }
    }
    public void setPicklistMode(boolean enable) {
        // Before onCreateView scanLayout is null, and the call has no effect.
        if (scanLayout != null ) {
            scanLayout.setVisibility(enable? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Like the listeners above, these are created during construction and bound to this overlay.
     */
    public View.OnClickListener zoomDirectClickListener = new ZoomDirectClickListener(this);

    public View.OnClickListener scanClickListener = new ScanClickListener(this);

}
