package scanner.internal.handlers;

import android.util.Log;

import app.captureid.captureidlibrary.CameraScanner;
import app.captureid.captureidlibrary.result.ResultObject;

import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;

/**
 * Receives the outcome of the activation that CameraScanner.activateEDKLicense started and reports
 * it to the scanner's listener under the same name: error 0 for a valid or activated license,
 * error 1 for an expired or invalid one, as activateEDKLicense reports its own failures. The
 * string value says which it was.
 */
public class LicenseCallbackAdapter implements LicenseCallback {
  private final CameraScanner scanner;

  public LicenseCallbackAdapter(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onActivationResult(LicenseStatusCode statusCode) {
    // Every status is logged, including those that end up reported as an invalid key.
    Log.d(CameraScanner.TAG, "onActivationResult: " + statusCode);
    ResultObject result = new ResultObject("activateEDKLicense");

    // Only valid and activated count as success. Every other status code falls to the default and
    // is reported as error 1 with "invalid license key".
    switch (statusCode) {
      case LicenseStatus_LicenseValid: {
        result.setError(0);
        result.setStringValue("license valid");
        break;
      }
      case LicenseStatus_LicenseActivated: {
        result.setError(0);
        result.setStringValue("license activated");
        break;
      }
      case LicenseStatus_LicenseExpired: {
        result.setError(1);
        result.setStringValue("license expired");
        break;
      }
      default: {
        result.setError(1);
        result.setStringValue("invalid license key");
        break;
      }
    }

    // This goes through notifyListener under the name "activateEDKLicense", the same way
    // activateEDKLicense reports its own failures.
    scanner.notifyListener(result);
  }
}
