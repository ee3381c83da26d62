/*
 * Checks the permission channel through AppHost: Android state is set with "!grant", "!rationale"
 * and "!provider" lines, system prompts are answered with "!permissions-result", and the plugin's
 * replies are read from the shared output. Status replies are integers, and the tests pin 0 for
 * not granted, 1 for granted and 2 for a denied permission whose rationale should be shown. One
 * test calls onRequestPermissionsResult on the activity directly to check that a request is
 * answered only once and only by a result carrying its own request code. Others cover the
 * app-details settings intent, notification and location service checks, a detached activity and
 * an unknown method.
 */
package com.valredor.flutter.flutter_permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valredor.flutter_mobile.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlutterPermissionPluginTest {
  /**
   * The trailing space separates the channel from the method name, because AppHost splits each
   * line on whitespace.
   */
  private static final String CHANNEL = "com.valredor.flutter.plugins.permission ";
  private final AppHost host = new AppHost();

  private List<String> run(String... lines) {
    return host.run(Arrays.asList(lines));
  }

  @Test
  public void permissionStatusFollowsTheGrant() {
    // The same call gives 0 before the grant and 1 after, so the status is read afresh on every
    // call.
    assertEquals(Arrays.asList("getPermissionStatus -> 0", "getPermissionStatus -> 1"),
        run(CHANNEL + "getPermissionStatus {\"permission\":\"Permission.CAMERA\"}",
            "!grant android.permission.CAMERA",
            CHANNEL + "getPermissionStatus {\"permission\":\"Permission.CAMERA\"}"));
  }

  @Test
  public void permissionNamesMapByTheirSuffix() {
    // Each Dart-side name is paired with the Android permission it must check; only that
    // permission is granted, so a status of 1 proves the mapping.
    String[][] names = {{"Permission.LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
        {"Permission.STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
        {"Permission.CALL", "android.permission.CALL_PHONE"},
        {"Permission.MICROPHONE", "android.permission.RECORD_AUDIO"}};
    for (String[] name : names) {
      run("!grant " + name[1], CHANNEL + "getPermissionStatus {\"permission\":\"" + name[0] + "\"}");
    }
    // The four replies come from separate run calls, and host.output holds them all because it is
    // never cleared.
    assertEquals(Arrays.asList("getPermissionStatus -> 1", "getPermissionStatus -> 1",
        "getPermissionStatus -> 1", "getPermissionStatus -> 1"), host.output);
  }

  @Test
  public void unknownOrMissingPermissionIsAnArgumentError() {
    String error = "-> error error_arguments: Value for Permission is missing.";
    // An unknown name, an absent key and a name with no mapping (SMS) all give the same "missing"
    // error, and requestPermission gives it too, without a system line being needed.
    assertEquals(Arrays.asList("getPermissionStatus " + error, "getPermissionStatus " + error, "requestPermission " + error),
        run(CHANNEL + "getPermissionStatus {\"permission\":\"Permission.UNKNOWN\"}",
            CHANNEL + "getPermissionStatus {}",
            CHANNEL + "requestPermission {\"permission\":\"Permission.SMS\"}"));
  }

  @Test
  public void deniedPermissionWithRationaleIsNotDetermined() {
    // Nothing is granted, but with the rationale flag set the status is 2 rather than 0.
    assertEquals(Arrays.asList("getPermissionStatus -> 2"),
        run("!rationale android.permission.CAMERA", CHANNEL + "getPermissionStatus {\"permission\":\"Permission.CAMERA\"}"));
  }

  @Test
  public void requestPermissionIsAnsweredAtOnceOrByTheSystem() {
    // Camera is already granted, so its request is answered 1 with no system line; microphone
    // waits for the granted result and answers 1; location gets a denied result and answers 0.
    assertEquals(Arrays.asList("requestPermission -> 1", "requestPermission -> 1", "requestPermission -> 0"),
        run("!grant android.permission.CAMERA",
            CHANNEL + "requestPermission {\"permission\":\"Permission.CAMERA\"}",
            CHANNEL + "requestPermission {\"permission\":\"Permission.MICROPHONE\"}",
            "!permissions-result granted",
            CHANNEL + "requestPermission {\"permission\":\"Permission.LOCATION\"}",
            "!permissions-result denied"));
  }

  @Test
  public void aRequestIsAnsweredOnceAndByItsOwnResultOnly() {
    // The microphone permission is already granted, so its request is answered at once and the
    // result with code 101 that follows finds nothing left to answer.
    run("!grant android.permission.RECORD_AUDIO", CHANNEL + "requestPermission {\"permission\":\"Permission.MICROPHONE\"}");
    host.activity.onRequestPermissionsResult(101, new String[] {"android.permission.RECORD_AUDIO"},
        new int[] {PackageManager.PERMISSION_GRANTED});
    run(CHANNEL + "requestPermission {\"permission\":\"Permission.CAMERA\"}");
    // The camera permission is not granted, so its request stays pending; a result with request
    // code 7 is not its code and adds no output.
    host.activity.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"},
        new int[] {PackageManager.PERMISSION_GRANTED});
    // The location request meets the pending camera request and fails with already_active, so it
    // starts no system request, and "!permissions-result" then answers the camera request with 1.
    run(CHANNEL + "requestPermission {\"permission\":\"Permission.LOCATION\"}", "!permissions-result granted");
    // This result arrives after the camera request was answered, so it adds nothing to output.
    host.activity.onRequestPermissionsResult(101, new String[] {"android.permission.CAMERA"},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(Arrays.asList("requestPermission -> 1",
        "requestPermission -> error already_active: A permission request is already running.", "requestPermission -> 1"),
        host.output);
  }

  @Test
  public void openSettingsStartsTheAppDetails() {
    // openSettings answers true, and "!started" then prints the intent it started, whose data is a
    // package URI naming the app.
    assertEquals(Arrays.asList("openSettings -> true",
        "started android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.fanapp"),
        run(CHANNEL + "openSettings", "!started"));
  }

  @Test
  public void notificationsFollowTheManagerAndTheAppChannel() {
    // Notification state lives in the manager, which Robolectric's shadow lets the test change
    // below.
    NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    run(CHANNEL + "isNotificationsEnabled");
    // Creating this channel with importance none turns the answer to false, even though
    // notifications stay enabled for the app as a whole.
    manager.createNotificationChannel(new NotificationChannel("valredor_channel", "valredor", NotificationManager.IMPORTANCE_NONE));
    run(CHANNEL + "isNotificationsEnabled");
    manager.deleteNotificationChannel("valredor_channel");
    // The channel is deleted again, so the third false comes from the manager's own disabled flag
    // alone.
    shadowOf(manager).setNotificationsEnabled(false);
    run(CHANNEL + "isNotificationsEnabled");
    assertEquals(Arrays.asList("isNotificationsEnabled -> true", "isNotificationsEnabled -> false",
        "isNotificationsEnabled -> false"), host.output);
  }

  @Test
  public void locationServicesCountEitherProvider() {
    // A network provider on its own counts as enabled, and requestLocationService then answers 1
    // at once; turning network off as well makes the check false.
    assertEquals(Arrays.asList("isLocationServicesEnabled -> true", "requestLocationService -> 1",
        "isLocationServicesEnabled -> false"),
        run("!provider network on", "!provider gps off", CHANNEL + "isLocationServicesEnabled", CHANNEL + "requestLocationService",
            "!provider network off", CHANNEL + "isLocationServicesEnabled"));
  }

  @Test
  public void requestLocationServiceRunsTheSettingsCheckWhenAllProvidersAreOff() {
    // With every provider off, requestLocationService does not answer 1 at once, and this is the
    // error reply the test pins for that case.
    assertEquals(Arrays.asList("requestLocationService -> error SERVICE_STATUS_ERROR: Unexpected error type received"),
        run("!provider gps off", "!provider network off", CHANNEL + "requestLocationService"));
  }

  @Test
  public void callsWithoutAnActivityAreAnswered() {
    // After detaching, the three calls that need an activity answer no_activity, while
    // openSettings and isNotificationsEnabled still answer true.
    host.activity.getFlutterEngine().getPlugins().detachFromActivity();
    String error = " -> error no_activity: No activity is attached to the plugin.";
    assertEquals(Arrays.asList("getPermissionStatus" + error, "requestPermission" + error, "requestLocationService" + error,
        "openSettings -> true", "isNotificationsEnabled -> true"),
        run(CHANNEL + "getPermissionStatus {\"permission\":\"Permission.CAMERA\"}",
            CHANNEL + "requestPermission {\"permission\":\"Permission.CAMERA\"}", CHANNEL + "requestLocationService",
            CHANNEL + "openSettings", CHANNEL + "isNotificationsEnabled"));
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    // A method the channel does not know gets notImplemented.
    assertEquals(Arrays.asList("shutdown -> not implemented"), run(CHANNEL + "shutdown"));
  }
}
