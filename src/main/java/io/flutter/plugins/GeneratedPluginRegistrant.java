package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds the app's plugins to the engine, as Flutter generates it for the app.
 */
public final class GeneratedPluginRegistrant {
  /**
   * Every call adds new plugin instances, so each engine gets its own set.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_permission.FlutterPermissionPlugin());
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_media_picker.FlutterMediaPickerPlugin());
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_couchbase_lite.FlutterCouchbaseLitePlugin());
  }
}
