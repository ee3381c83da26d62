package example;

import android.app.Application;
import android.content.Intent;

import app.captureid.captureidlibrary.CaptureID;

import com.quasavex.CameraFeed;
import com.quasavex.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's start: mvn -q test -Dtest=LibraryStart -Dimage=FILE -Dsymbologies=NAME,NAME runs
 * ScanExample on a device with one camera, whose preview shows the image for a few frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryStart {
  @Test
  public void run() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    CameraFeed.installCamera1(application);
    // An unset or empty -Dsymbologies gives an empty array, so no symbology is enabled; split
    // alone would give one empty name.
    String symbologies = System.getProperty("symbologies", "");
    Intent intent = new Intent(application, ScanExample.class)
        .putExtra(ScanExample.SYMBOLOGIES, symbologies.isEmpty() ? new String[0] : symbologies.split(","));
    // setup() runs onCreate through onResume, so decoding has started before any frame is fed.
    ScanExample activity = Robolectric.buildActivity(ScanExample.class, intent).setup().get();
    byte[] frame = Frames.fromImage(System.getProperty("image"));
    for (int i = 0; i < 3; i++) {
      CameraFeed.feed(CaptureID.getSharedLibrary(activity).getCameraScanner().getDecoder(), frame);
      CameraFeed.idle(40);
    }
  }
}
