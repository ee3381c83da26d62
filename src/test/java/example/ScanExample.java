package example;

import android.app.Activity;
import android.os.Bundle;

import app.captureid.captureidlibrary.CaptureID;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The capture library's example: an app's activity using CaptureID as a caller does. It enables
 * the symbologies named in its intent, starts decoding and prints every result it receives.
 */
public class ScanExample extends Activity {
  public static final String SYMBOLOGIES = "symbologies";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CaptureID captureID = CaptureID.getSharedLibrary(this);
    captureID.addListener(new ResultListener() {
      @Override
      public void onResult(ResultObject result) {
        System.out.println(describe(result));
      }
    });
    // The extra must be set: getStringArrayExtra gives null when it is absent, and this loop then
    // throws NullPointerException.
    for (String symbology : getIntent().getStringArrayExtra(SYMBOLOGIES)) {
      try {
        captureID.setSymbologyProperties(new JSONArray("[{\"symbology\":\"" + symbology + "\"},[{\"key\":\"enabled\",\"value\":true}]]"));
      } catch (JSONException e) {
        // A name that makes the JSON text invalid, such as one holding a quote, ends onCreate with
        // this exception.
        throw new IllegalArgumentException(symbology, e);
      }
    }
    // CaptureID's own listener hands each result to every listener added to it.
    captureID.startDecoding(captureID.resultListener);
  }

  /**
   * Always begins with the name and error; the string value, and each barcode as [text symbology],
   * are appended only when present.
   */
  public static String describe(ResultObject result) {
    StringBuilder text = new StringBuilder(result.name + " error " + result.error);
    if (result.stringValue != null) {
      text.append(" ").append(result.stringValue);
    }
    if (result.barcodeDataList != null) {
      for (BarcodeData barcode : result.barcodeDataList) {
        text.append(" [").append(barcode.getBarcode()).append(" ").append(barcode.symbology).append("]");
      }
    }
    return text.toString();
  }
}
