/*
 * Each test builds one AppHost, which first clears FileProvider's static root cache and then
 * brings MainActivity through its lifecycle, so the engine and its plugins exist before any line
 * runs. A line is trimmed, has "$SYNC_GATEWAY" replaced once a gateway exists, is skipped if blank
 * or starting with '#', and is split into at most three words; channel lines go to send and '!'
 * lines to system. After every line the main looper is idled, so replies and events posted there
 * are printed before the next line runs. Output is one list shared by every call and never cleared
 * here, so tests address replies by their position since construction.
 */
package com.valredor.flutter_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import syncgateway.SyncGateway;

/**
 * The host's part of the app's start: runs MainActivity under Robolectric and plays a calls file
 * against it. A line is either "channel method [JSON arguments]", sent as the Dart side would
 * ("channel listen" subscribes to an event channel), or a system line starting with '!' that
 * answers what the app asked of the system. Every reply and event is printed and kept in output.
 */
public class AppHost {
  /**
   * serializeNulls keeps map entries whose value is null in the printed JSON instead of dropping
   * them.
   */
  private static final Gson GSON = new GsonBuilder().serializeNulls().create();
  public final List<String> output = new ArrayList<>();
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  /** The Sync Gateway stand-in a "!sync-gateway" line started; "$SYNC_GATEWAY" in a later line is its URL. */
  public SyncGateway gateway;

  public AppHost() {
    // FileProvider keeps its roots in a static cache, while every Robolectric test has a data
    // folder of its own: the roots of a former test must go.
    try {
      // The private field is looked up by name; if it is absent, the catch below turns the failure
      // into an IllegalStateException and every test fails at construction.
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // setup() takes the activity through create, start and resume, and get() returns that same
    // instance for the tests to use.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /**
   * Returns the whole output list, including lines from earlier calls, not just what these lines
   * produced.
   */
  public List<String> run(List<String> lines) {
    for (String line : lines) {
      run(line);
    }
    return output;
  }

  public void run(String line) {
    line = line.trim();
    // The placeholder is replaced only after a "!sync-gateway" line has set gateway; before that
    // it is sent literally.
    if (gateway != null) {
      line = line.replace("$SYNC_GATEWAY", gateway.url());
    }
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }
    // The limit of 3 keeps JSON with spaces whole: "ch pickVideo {\"a\": 1}" splits into ch,
    // pickVideo and {"a": 1}.
    String[] words = line.split("\\s+", 3);
    if (line.startsWith("!")) {
      system(words);
    } else {
      // A channel line needs at least two words, or words[1] throws; without a third word the call
      // is sent with null arguments.
      send(words[0], words[1], words.length > 2 ? toJava(JsonParser.parseString(words[2])) : null);
    }
    idle();
  }

  private void send(final String channel, final String method, Object arguments) {
    BinaryMessenger messenger = activity.getFlutterEngine().getBinaryMessenger();
    // The line counts as a subscription only if listen returns true; otherwise it falls through
    // and is sent as an ordinary call named listen.
    if (method.equals("listen") && messenger.listen(channel, arguments, new EventChannel.EventSink() {
      public void success(Object event) { print(channel + " event " + GSON.toJson(event)); }
      public void error(String code, String message, Object details) { print(channel + " event error " + code + ": " + message); }
      public void endOfStream() { print(channel + " end of stream"); }
    })) {
      print(channel + " listening");
      return;
    }
    messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
      // Replies print as "method -> JSON", errors as "method -> error code: message", which are
      // the strings the tests compare against.
      public void success(Object result) { print(method + " -> " + GSON.toJson(result)); }
      public void error(String code, String message, Object details) { print(method + " -> error " + code + ": " + message); }
      public void notImplemented() { print(method + " -> not implemented"); }
    });
  }

  /** Answers as the system would: permissions, the pending activity result, location providers, a Sync Gateway. */
  @SuppressWarnings("unchecked")
  private void system(String[] words) {
    ShadowActivity shadow = shadowOf(activity);
    switch (words[0]) {
      case "!grant":
        shadowOf(activity.getApplication()).grantPermissions(words[1]);
        break;
      case "!rationale":
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(words[1], true);
        break;
      case "!permissions-result": {
        // Takes the next activity started for a result and reads the permission names it carries,
        // so a pending permission request is needed for this line.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
          // One verdict covers every name: only the word "granted" grants, and any other word
          // denies.
          results[i] = words[1].equals("granted") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
          if (results[i] == PackageManager.PERMISSION_GRANTED) {
            // Granted names are also granted to the application, so later status checks and
            // requests see them as granted.
            shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
          }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The verdict is delivered as an OK result whose extras hold the names and their grant
        // results.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
        break;
      }
      case "!capture": {
        // Peeks instead of taking, so a following "!activity-result" line still finds the same
        // camera request.
        Uri output = shadow.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
          out.write(Files.readAllBytes(Paths.get(words[1])));
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
        break;
      }
      case "!activity-result": {
        // Takes the pending request and prints its code, action and output URI before delivering,
        // so this line lands in output ahead of the plugin's reply.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        print("answering request " + started.requestCode + " " + started.intent.getAction() + " output " + output);
        // No third word gives no data, "output" hands back the request's EXTRA_OUTPUT URI, and any
        // other word is parsed as the URI.
        Uri data = words.length < 3 ? null : words[2].equals("output") ? output : Uri.parse(words[2]);
        // Only "ok" gives RESULT_OK; any other word cancels, and a null data URI means no result
        // intent at all.
        shadow.receiveResult(started.intent, words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
            data == null ? null : new Intent().setData(data));
        break;
      }
      case "!started":
        // Drains every activity started without a result request, printing each one's action and
        // data.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
          print("started " + intent.getAction() + " " + intent.getData());
        }
        break;
      case "!content": {
        // The file is opened each time the app opens the URI, so a missing file fails then, not
        // when the line runs.
        final File file = new File(words[2]);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(Uri.parse(words[1]), new Supplier<InputStream>() {
          public InputStream get() {
            try {
              return new FileInputStream(file);
            } catch (FileNotFoundException e) {
              throw new IllegalArgumentException(e);
            }
          }
        });
        break;
      }
      case "!sync-gateway":
        try {
          gateway = new SyncGateway(words[1], words[2]);
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
        break;
      case "!gateway-put":
        // The third word must be a JSON object; anything else fails the unchecked cast to Map.
        gateway.put(words[1], (Map<String, Object>) toJava(JsonParser.parseString(words[2])));
        break;
      case "!gateway-docs":
        print("gateway documents " + GSON.toJson(gateway.documents()));
        break;
      case "!provider":
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // "on" enables the named provider, and any other word disables it.
        shadowOf(manager).setProviderEnabled(words[1], words[2].equals("on"));
        break;
      case "!wait":
        // Waits in real time, idling the main looper and sleeping 20 ms per round so work posted
        // from other threads is handled; an interrupt ends the wait early.
        for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; ) {
          idle();
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            return;
          }
        }
        break;
      default:
        throw new IllegalArgumentException("unknown system line " + words[0]);
    }
  }

  /** Lets background work and the main looper run until output holds count lines, 10 s at most. */
  public List<String> awaitOutput(int count) {
    // Polls in 20 ms waits and returns once count lines exist or 10 s have passed, so callers must
    // check the size themselves.
    for (long end = System.currentTimeMillis() + 10000; output.size() < count && System.currentTimeMillis() < end; ) {
      run("!wait 20");
    }
    return output;
  }

  private static void idle() {
    // Runs the tasks queued on the main looper that are due now.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void print(String line) {
    // Each line is echoed to standard output as well as recorded.
    System.out.println(line);
    output.add(line);
  }

  /** JSON to the values a Flutter codec would hand over: maps, lists, strings, booleans, Integer/Long/Double. */
  static Object toJava(JsonElement json) {
    if (json.isJsonObject()) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
        map.put(entry.getKey(), toJava(entry.getValue()));
      }
      return map;
    }
    if (json.isJsonArray()) {
      List<Object> list = new ArrayList<>();
      for (JsonElement element : json.getAsJsonArray()) {
        list.add(toJava(element));
      }
      return list;
    }
    if (json.isJsonNull()) {
      return null;
    }
    JsonPrimitive primitive = json.getAsJsonPrimitive();
    if (primitive.isBoolean()) {
      return primitive.getAsBoolean();
    }
    if (primitive.isString()) {
      return primitive.getAsString();
    }
    String number = primitive.getAsString();
    // A decimal point or exponent makes a Double: 1e3 gives 1000.0 and 2.5 gives 2.5.
    if (number.contains(".") || number.contains("e") || number.contains("E")) {
      return primitive.getAsDouble();
    }
    long value = primitive.getAsLong();
    // Whole numbers become Integer when they fit and Long otherwise: 5 gives Integer 5, while
    // 3000000000 loses value when cast to int and stays a Long.
    return value == (int) value ? (Object) (int) value : (Object) value;
  }
}
