package com.quasavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.quasavex.decoder.CortexDecoderLibrary;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Robolectric's camera as the decoder tests and the library's example use it: a device with one
 * back-facing Camera1 camera, its preview surface created as the system would, and NV21 preview
 * frames made from luminance frames.
 */
public final class CameraFeed {

  /** Offers one back-facing Camera1 camera and grants the camera permission. */
  public static void installCamera1(Context context) {
    // Camera id 0 is the one the library opens. A second back camera that a test adds gets id 1
    // and is left unopened.
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, info);
    // From here on, permission checks on the application report the camera permission as granted.
    shadowOf((Application) context.getApplicationContext()).grantPermissions(android.Manifest.permission.CAMERA);
  }

  /** Creates the preview's surface, as the window system does once the view is shown. */
  public static void createSurface(View preview) {
    // Robolectric never creates the surface on its own. Only callbacks registered by now are
    // called, so run this after the library's preview view exists.
    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
  }

  /** A device camera that also has a torch and a zoom of four steps. */
  @Implements(Camera.class)
  public static class TorchAndZoom extends ShadowCamera {
    private boolean described;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
      Camera.Parameters parameters = super.getParameters();
      // The torch and zoom entries are added on the first call only.
      if (!described) {
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("zoom-supported", "true");
        // max-zoom is the last index into zoom-ratios. Four ratios give indexes 0 to 3, which the
        // library reports as 1, 1.5, 2 and 3.
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,300");
        described = true;
      }
      return parameters;
    }
  }

  /** The camera the library opened. */
  public static Camera camera(CortexDecoderLibrary library) {
    try {
      // This reads the library's private field by name, so renaming that field breaks every test
      // that uses this helper.
      Field field = CortexDecoderLibrary.class.getDeclaredField("camera");
      field.setAccessible(true);
      return (Camera) field.get(library);
    } catch (ReflectiveOperationException e) {
      // The reflective failure is made unchecked so callers need not declare it.
      throw new IllegalStateException(e);
    }
  }

  /** Waits, 2 s at most, for the library's camera thread to stop the camera's preview. */
  public static boolean previewStops(Camera camera) throws InterruptedException {
    // 100 tries of 20 ms give 2 s. A timeout returns false rather than throwing.
    for (int i = 0; i < 100 && shadowOf(camera).isPreviewing(); i++) {
      Thread.sleep(20);
    }
    return !shadowOf(camera).isPreviewing();
  }

  /** Waits, 2 s at most, for the library's camera thread to release the camera. */
  public static boolean released(Camera camera) throws InterruptedException {
    for (int i = 0; i < 100 && !shadowOf(camera).isReleased(); i++) {
      Thread.sleep(20);
    }
    return shadowOf(camera).isReleased();
  }

  /** Whether the library's beep player played its beep sound. */
  public static boolean beeped(CortexDecoderLibrary library) throws ReflectiveOperationException {
    Field beepPlayer = CortexDecoderLibrary.class.getDeclaredField("beepPlayer");
    beepPlayer.setAccessible(true);
    Field soundPool = beepPlayer.getType().getDeclaredField("soundPool");
    soundPool.setAccessible(true);
    Context context = RuntimeEnvironment.getApplication();
    // getIdentifier gives 0 when the package has no raw "beep" resource, and the check then asks
    // about resource 0.
    int beep = context.getResources().getIdentifier("beep", "raw", context.getPackageName());
    return shadowOf((SoundPool) soundPool.get(beepPlayer.get(library))).wasResourcePlayed(beep);
  }

  /** Lets the library's threads run, 25 ms at a time, and the main looper handle what they posted. */
  public static void idle(int times) throws InterruptedException {
    for (int i = 0; i < times; i++) {
      // The real sleep lets the library's own threads run. idle then runs what they posted to the
      // main looper, which Robolectric otherwise holds back.
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Hands one luminance frame to the camera's preview callback as an NV21 frame of its preview size. */
  public static void feed(CortexDecoderLibrary library, byte[] luminance) {
    // NV21 is the luminance plane followed by interleaved chroma at a quarter size each. For
    // 640×480 that is 307,200 + 153,600 = 460,800 bytes. The luminance length must equal the
    // preview width times height.
    byte[] nv21 = Arrays.copyOf(luminance, luminance.length * 3 / 2);
    // Chroma 128 is neutral, so the decoder sees the grey image unchanged.
    Arrays.fill(nv21, luminance.length, nv21.length, (byte) 128);
    shadowOf(camera(library)).invokePreviewCallback(nv21);
  }
}
