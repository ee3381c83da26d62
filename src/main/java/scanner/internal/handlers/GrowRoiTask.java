package scanner.internal.handlers;

import app.captureid.captureidlibrary.CameraScanner;

import java.util.TimerTask;

/**
 * Scheduled by CameraScanner.startGrowTimer: one growth step of the region of interest, which
 * schedules the next step itself until the region is large enough.
 */
public class GrowRoiTask extends TimerTask {
  private final CameraScanner scanner;

  public GrowRoiTask(CameraScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run() {
    // This runs on the timer's thread. The chain of steps ends when stopGrowTimer is called, as
    // CloseOverlayTask does.
    CameraScanner.growRegionOfInterest(scanner);
  }
}
