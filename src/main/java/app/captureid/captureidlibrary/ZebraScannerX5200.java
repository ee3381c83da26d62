package app.captureid.captureidlibrary;

import android.content.Context;

/**
 * Scanner for the built-in hardware scanner of Zebra devices (TC51, TC52). Until init() has set up
 * the hardware scanner it behaves as the camera scanner it extends.
 */
public class ZebraScannerX5200 extends CameraScanner {

  public ZebraScannerX5200(Context context) {
    super(context);
  }

  /**
   * Sets up the device's hardware scanner and tells whether that succeeded. The Zebra scanner API
   * is not part of this build, so no hardware scanner can be set up and this returns false.
   */
  public boolean init() {
    // Always false, so an instance of this class behaves as the camera scanner it extends.
    return false;
  }
}
