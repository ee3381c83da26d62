package com.valredor.flutter_mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: mvn -q test -Dtest=AppStart -Dcalls=FILE runs MainActivity and plays FILE
 * (see AppHost for its lines), printing every reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void run() throws Exception {
    // Without -Dcalls the property is null and Paths.get throws NullPointerException.
    new AppHost().run(Files.readAllLines(Paths.get(System.getProperty("calls"))));
  }
}
