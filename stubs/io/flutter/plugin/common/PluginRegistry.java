// Stand-in for Flutter's plugin-registry interfaces (the Flutter engine is a host program, not
// served): the older Registrar and the listeners for activity and permission results.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PluginRegistry {
  interface Registrar {
    Activity activity();

    Context context();

    BinaryMessenger messenger();
  }

  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
