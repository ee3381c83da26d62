package app.captureid.captureidlibrary.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The aim area of the control overlay, inflated from its layout; the aim itself is shown by the
 * overlay's aim layouts.
 */
public class AimView extends View {

    /**
     * Layout inflation calls this two-argument constructor, so the view can't be inflated without
     * it.
     */
    public AimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
