// Stand-in for the MaterialCamera video-capture library (not served by a registry): the builder
// calls the media picker makes, and start(requestCode), which starts a video-capture intent for that
// result with an output file of its own naming in the save folder, the length limit and the quality
// the builder was given. The appearance settings (icons, labels, retry and timer behaviour) only
// belong to the library's own screen and are accepted as given.
package materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MaterialCamera {
  private final Activity activity;
  private String saveDir;
  private int videoPreferredHeight;
  private int countdownSeconds;

  public MaterialCamera(Activity activity) {
    this.activity = activity;
  }

  public MaterialCamera saveDir(String saveDir) {
    this.saveDir = saveDir;
    return this;
  }

  public MaterialCamera videoPreferredHeight(int height) {
    this.videoPreferredHeight = height;
    return this;
  }

  public MaterialCamera countdownSeconds(int seconds) {
    this.countdownSeconds = seconds;
    return this;
  }

  public MaterialCamera allowRetry(boolean allow) { return this; }

  public MaterialCamera autoSubmit(boolean autoSubmit) { return this; }

  public MaterialCamera showPortraitWarning(boolean show) { return this; }

  public MaterialCamera defaultToFrontFacing(boolean frontFacing) { return this; }

  public MaterialCamera retryExits(boolean exits) { return this; }

  public MaterialCamera restartTimerOnRetry(boolean restart) { return this; }

  public MaterialCamera continueTimerInPlayback(boolean continueTimer) { return this; }

  /**
   * These encoding settings and audioDisabled are dropped here; the library applies them to its
   * recording.
   */
  public MaterialCamera videoEncodingBitRate(int rate) { return this; }

  public MaterialCamera audioEncodingBitRate(int rate) { return this; }

  public MaterialCamera videoFrameRate(int rate) { return this; }

  public MaterialCamera videoPreferredAspect(float aspect) { return this; }

  public MaterialCamera iconRecord(int icon) { return this; }

  public MaterialCamera iconStop(int icon) { return this; }

  public MaterialCamera iconFrontCamera(int icon) { return this; }

  public MaterialCamera iconRearCamera(int icon) { return this; }

  public MaterialCamera labelRetry(int label) { return this; }

  public MaterialCamera labelConfirm(int label) { return this; }

  public MaterialCamera audioDisabled(boolean disabled) { return this; }

  public void start(int requestCode) {
    // The library records on its own screen; this stub hands off to the system camera instead.
    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, System.currentTimeMillis() + ".mp4")))
        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, countdownSeconds)
        .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoPreferredHeight >= 720 ? 1 : 0);
    activity.startActivityForResult(intent, requestCode);
  }
}
