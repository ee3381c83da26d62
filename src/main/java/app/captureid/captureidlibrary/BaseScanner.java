package app.captureid.captureidlibrary;

import android.Manifest;
import android.content.Context;

import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import org.json.JSONArray;

/**
 * Base of the scanners: keeps the context, the availability flags and the listener that receives
 * the scanner's results. The scanning operations are left to the subclasses.
 */
public abstract class BaseScanner {
  public Context _context;
  /**
   * Both flags start false, and nothing in this class sets them.
   */
  public boolean _isScannerAvailable = false;
  public boolean _hasMultiBarcodeSupport = false;

  /**
   * Listener set through setResultListener, the one notifyListener reports to.
   */
  public ResultListener _resultListener = null;

  public BaseScanner(Context context) {
    _context = context;
  }

  /**
   * The camera, and storage for reading and writing files such as license and image files.
   */
  public static String[] getRequiredPermissions() {
    // A new array on each call, so a caller may change it freely. Storage is requested alongside
    // the camera.
    return new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
  }

  /**
   * Replaces any earlier listener, since only one is kept. Null stops delivery.
   */
  public void setResultListener(ResultListener listener) {
    _resultListener = listener;
  }

  /**
   * Delivers the result to the listener set through setResultListener, if there is one.
   */
  public void notifyListener(ResultObject result) {
    // With no listener set, the result is dropped.
    if (_resultListener != null) {
      _resultListener.onResult(result);
    }
  }

  public abstract void startDecoding(ResultListener listener);

  public abstract void stopDecoding();

  public abstract void enableAllDecoders(boolean state);

  public abstract void enableBeepPlayer(boolean enableBeepPlayer);

  public abstract void setSymbologyProperties(JSONArray property);

  public abstract void setNumberOfBarcodesToDecode(int numberOfBarcodesToDecode);

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onDestroy();
}
