/*
 * Holds the camera preview in the preview_overlay layout and lets a different preview view be
 * swapped into the same spot. detachPreview takes the current preview out of its parent and
 * returns that parent. createPreview then adds the new view there at full size under the
 * sv_preview id. closeInstance detaches the preview.
 */
package app.captureid.captureidlibrary.overlays;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.captureid.captureidlibrary.R;

public class CameraOverlay extends Overlay {
    public static final String LOG_TAG = "CameraOverlay";

    public View preview = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = getActivity();
        _rootview = (ViewGroup) inflater.inflate(R.layout.preview_overlay, _parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);

        // The layout's own preview view, blacked out until createPreview replaces it.
        this.preview = _rootview.findViewById(R.id.sv_preview);
        this.preview.setBackgroundColor(Color.BLACK);

        return _rootview;
    }

    @Override
    public void updateView() {

    }
 
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void closeInstance() {
        detachPreview();
    }

    public void setPreviewListener(PreviewEventListener previewEventListener) {

    }

    /**
     * Returns null when there is no preview or it has no parent. createPreview treats null as
     * nowhere to put a new view.
     */
    public final ViewGroup detachPreview() {
        ViewGroup holder = null;
        if(preview != null) {
            ViewGroup parent = (ViewGroup)preview.getParent();
            if(parent != null) {
                parent.removeView(preview);
                holder = parent;
            }
        }
        return holder;
    }

    public void createPreview(View preview) {
        // If the current preview was not attached, the new view is not added and the field keeps
        // the old one.
        ViewGroup holder = detachPreview();
        if(holder != null) {
            // A view can have only one parent, so the new view is taken off its old parent first.
            // If it has none, the null parent throws, and the exception is logged and skipped.
            try {
                ViewGroup oldParent = (ViewGroup)preview.getParent();
                oldParent.removeView(preview);
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            }
            this.preview = preview;
            // Reusing the id lets later lookups of sv_preview find the new view.
            this.preview.setId(R.id.sv_preview);
            holder.addView(this.preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
