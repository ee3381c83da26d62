// Stand-in for the Flutter engine (a host program, not served): no Dart runs here. It holds the
// messenger that the plugins' channels register on and the registry of the plugins added to it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final BinaryMessenger messenger = new BinaryMessenger();
  private final PluginRegistry plugins;

  public FlutterEngine(Context context) {
    plugins = new PluginRegistry(context, messenger);
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }

  public BinaryMessenger getBinaryMessenger() {
    return messenger;
  }

  public void destroy() {
    plugins.removeAll();
  }
}
