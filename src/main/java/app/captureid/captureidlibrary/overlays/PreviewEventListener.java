package app.captureid.captureidlibrary.overlays;

/**
 * Listener for camera preview events, handed to {@link CameraOverlay#setPreviewListener}.
 */
public interface PreviewEventListener {
}
