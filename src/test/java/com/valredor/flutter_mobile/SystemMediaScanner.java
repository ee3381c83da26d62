package com.valredor.flutter_mobile;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The system's media scanner for the app's start and tests: each scanned file is reported back on
 * the main looper, as the scanner service does once it has indexed it.
 */
@Implements(MediaScannerConnection.class)
public class SystemMediaScanner {
  @Implementation
  protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
      final MediaScannerConnection.OnScanCompletedListener callback) {
    // Each path is reported through the main looper, with a file Uri made from that path;
    // mimeTypes is not used.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        for (String path : paths) {
          // A null callback is allowed, and then nothing is reported.
          if (callback != null) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
          }
        }
      }
    });
  }
}
