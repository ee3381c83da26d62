/*
 * Drives the media picker channel through AppHost, pairing each pick call with the system lines
 * that answer it: "!content" serves readable content for a URI, "!capture" writes the camera's
 * output file, and "!activity-result" delivers the pending activity's result after printing an
 * "answering request" line. Tests read AppHost's shared output by position, so the request line
 * normally sits just before the plugin's reply. The tests cover gallery and camera picks of images
 * and video, cancellation, argument checks, a pick while another is pending, a detached activity
 * and an unknown method.
 */
package com.valredor.flutter.flutter_media_picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.flutter_mobile.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlutterMediaPickerPluginTest {
  /**
   * The trailing space separates the channel from the method name once they are concatenated,
   * because AppHost splits each line on whitespace.
   */
  private static final String CHANNEL = "com.valredor.flutter.plugins.media_picker ";
  /**
   * The same file is both the content served for gallery URIs and the bytes written for a capture,
   * so every successful pick can be compared with it.
   */
  private static final String CAPTURE = "examples/picture.png";
  private final AppHost host = new AppHost();

  private List<String> run(String... lines) {
    return host.run(Arrays.asList(lines));
  }

  /** The path of the reply at index, checked to hold the bytes of the given file. */
  private String pathHolding(int index, String file) throws Exception {
    String reply = host.output.get(index);
    // For the reply pickImage -> "/x/a.png", indexOf finds the '-' of the arrow, adding 4 skips
    // the arrow, the space and the quote, and the end index drops the closing quote, leaving
    // /x/a.png.
    String path = reply.substring(reply.indexOf("-> \"") + 4, reply.length() - 1);
    // Comparing bytes means a reply that names a plausible path but holds an empty or different
    // file still fails.
    assertArrayEquals(Files.readAllBytes(Paths.get(file)), Files.readAllBytes(Paths.get(path)));
    return path;
  }

  @Test
  public void pickImageFromGalleryCopiesTheContent() throws Exception {
    run("!content content://media/external/images/media/7 " + CAPTURE,
        CHANNEL + "pickImage {\"source\":\"ImageSource.GALLERY\"}",
        "!activity-result ok content://media/external/images/media/7");
    // A gallery image pick starts GET_CONTENT with request code 101 and no EXTRA_OUTPUT, hence the
    // null output.
    assertEquals("answering request 101 android.intent.action.GET_CONTENT output null", host.output.get(0));
    // A content URI is not answered as a URI: its bytes are copied into the cache's temp_files
    // folder and that copy's path is the reply.
    assertTrue(pathHolding(1, CAPTURE).contains("/cache/temp_files/"));
  }

  @Test
  public void pickedFileUriIsItsOwnPath() {
    // No "!content" line is needed here: a file URI is answered with its own path and nothing is
    // copied.
    assertEquals("pickImage -> \"/sdcard/DCIM/a.jpg\"", run(CHANNEL + "pickImage {\"source\":\"ImageSource.GALLERY\"}",
        "!activity-result ok file:///sdcard/DCIM/a.jpg").get(1));
  }

  @Test
  public void pickImageFromCameraAnswersTheCapturedFileAfterTheScan() throws Exception {
    run(CHANNEL + "pickImage {\"source\":\"ImageSource.CAMERA\"}", "!capture " + CAPTURE, "!activity-result ok");
    String started = host.output.get(0);
    // A camera image pick uses request code 102 and hands the camera a content URI whose file name
    // is a number followed by .jpg.
    assertTrue(started, started.matches("answering request 102 android.media.action.IMAGE_CAPTURE output "
        + "content://com.example.fanapp.flutter.image_provider/temp_files/[0-9]+\\.jpg"));
    String path = pathHolding(1, CAPTURE);
    // The reply's file name, such as /1234.jpg, must match the one in the output URI, which shows
    // the reply is the file the camera wrote.
    assertTrue(path.endsWith(started.substring(started.lastIndexOf('/'))));
  }

  @Test
  public void cancelledCaptureIsNull() {
    // A cancelled result carries no data, so the reply at index 1, right after the answering line,
    // is null.
    assertEquals("pickImage -> null",
        run(CHANNEL + "pickImage {\"source\":\"ImageSource.CAMERA\"}", "!activity-result canceled").get(1));
  }

  @Test
  public void pickVideoFromGalleryCopiesTheContent() throws Exception {
    run("!content content://media/external/video/media/3 " + CAPTURE,
        CHANNEL + "pickVideo {\"source\":\"VideoSource.GALLERY\",\"quality\":\"LOW\",\"duration\":5}",
        "!activity-result ok content://media/external/video/media/3");
    // A gallery video pick starts PICK with request code 103.
    assertEquals("answering request 103 android.intent.action.PICK output null", host.output.get(0));
    pathHolding(1, CAPTURE);
  }

  @Test
  public void pickVideoFromCameraAnswersAPresentFileOnly() throws Exception {
    // The first pick is answered with "output", which hands back the EXTRA_OUTPUT URI as the
    // result data; the second names a file that does not exist.
    run(CHANNEL + "pickVideo {\"source\":\"VideoSource.CAMERA\",\"quality\":\"HIGH\",\"duration\":10}",
        "!capture " + CAPTURE, "!activity-result ok output",
        CHANNEL + "pickVideo {\"source\":\"VideoSource.CAMERA\",\"quality\":\"HIGH\",\"duration\":10}",
        "!activity-result ok file:///data/temp_files/absent.mp4");
    // A camera video pick uses request code 104 and a file: URI under cache/temp_files ending in a
    // numeric .mp4 name.
    assertTrue(host.output.get(0).matches("answering request 104 android.media.action.VIDEO_CAPTURE output file:/.*/cache/temp_files/[0-9]+\\.mp4"));
    pathHolding(1, CAPTURE);
    // Index 2 holds the second answering line, so the second reply is at index 3; the absent file
    // yields null.
    assertEquals("pickVideo -> null", host.output.get(3));
  }

  @Test
  public void missingSourceQualityOrDurationIsAnArgumentError() {
    // A missing source has its own message, while a non-numeric duration, an empty quality and a
    // zero duration share one.
    assertEquals(Arrays.asList("pickImage -> error error_arguments: Value for Source is missing.",
        "pickVideo -> error error_arguments: Value for Quality or Duration are not valid",
        "pickVideo -> error error_arguments: Value for Quality or Duration are not valid",
        "pickVideo -> error error_arguments: Value for Quality or Duration are not valid"),
        run(CHANNEL + "pickImage {}",
            CHANNEL + "pickVideo {\"source\":\"VideoSource.CAMERA\",\"quality\":\"HIGH\",\"duration\":\"ten\"}",
            CHANNEL + "pickVideo {\"source\":\"VideoSource.CAMERA\",\"quality\":\"\",\"duration\":10}",
            CHANNEL + "pickVideo {\"source\":\"VideoSource.CAMERA\",\"quality\":\"HIGH\",\"duration\":0}"));
  }

  @Test
  public void pickThatCannotStartIsAnErrorAndThePendingOneIsAnswered() {
    // The camera pick stays pending, so the next two picks fail at once with already_active; the
    // cancelled result then answers the camera pick with null.
    run(CHANNEL + "pickImage {\"source\":\"ImageSource.CAMERA\"}",
        CHANNEL + "pickImage {\"source\":\"ImageSource.GALLERY\"}",
        CHANNEL + "pickVideo {\"source\":\"VideoSource.GALLERY\",\"quality\":\"LOW\",\"duration\":5}",
        "!activity-result canceled");
    // Detaching the plugins from the activity leaves the next pick nothing to start from.
    host.activity.getFlutterEngine().getPlugins().detachFromActivity();
    run(CHANNEL + "pickImage {\"source\":\"ImageSource.GALLERY\"}");
    // The answering line sits at index 2, between the two errors and the null reply; its request
    // code 102 shows the cancelled result went to the camera pick, and removing it leaves only
    // replies to compare.
    assertTrue(host.output.remove(2).startsWith("answering request 102 "));
    assertEquals(Arrays.asList("pickImage -> error already_active: A pick is already running.",
        "pickVideo -> error already_active: A pick is already running.", "pickImage -> null",
        "pickImage -> error no_activity: No activity is attached to the plugin."), host.output);
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    // An unknown method name is not implemented even when its arguments look valid.
    assertEquals(Arrays.asList("crop -> not implemented"), run(CHANNEL + "crop {\"source\":\"ImageSource.GALLERY\"}"));
  }
}
