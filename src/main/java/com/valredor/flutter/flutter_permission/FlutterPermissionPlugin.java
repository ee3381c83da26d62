/*
 * Bridges a Flutter method channel to Android runtime permissions, notification settings, the app
 * settings screen and the location service helper. Attaching to the engine creates the channel and
 * the FlutterLocationService. Attaching to an activity gives that helper the activity and
 * registers it and this plugin as result listeners; detaching removes them. A permission request
 * stores its call, and onRequestPermissionsResult answers it later with 1 for granted, 0 for
 * denied or 2 when no result came back. Status queries reply at once with the same codes, where 2
 * means the system suggests showing a rationale.
 */
package com.valredor.flutter.flutter_permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterPermissionPlugin implements FlutterPlugin, MethodCallHandler ,ActivityAware, PluginRegistry.RequestPermissionsResultListener {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel methodChannel;
  /**
   * Code passed to requestPermissions; onRequestPermissionsResult ignores results that carry any
   * other code.
   */
  private final int REQUEST_CODE = 101;
  private Activity activity;
  private Context context;
  /**
   * Call waiting for a permission dialog. Non-null means a request is running, and it is cleared
   * once answered.
   */
  private Result result;
  /**
   * Integer codes sent back to Flutter for both permission requests and status queries.
   */
  private final int PERMISSION_GRANTED = 1;
  private final int PERMISSION_DENIED = 0;
  private final int PERMISSION_NOT_DETERMINED = 2;
  private FlutterLocationService locationService;
  /**
   * Kept so that the listeners added on activity attachment can be removed on detachment.
   */
  private ActivityPluginBinding pluginBinding;

  @Override
  public void onMethodCall(MethodCall call, Result result) {

    // Permission requests and statuses and the location-service request need a live activity.
    // Without one they are answered with an error; the other calls need only the context.
    if(activity == null && (call.method.equals("requestPermission") || call.method.equals("getPermissionStatus")
            || call.method.equals("requestLocationService")))
    {
        result.error("no_activity", "No activity is attached to the plugin.", null);
        return;
    }
    
    switch (call.method) {
      case "requestPermission":
      handleRequestPermission(call, result);
          break;
      case "getPermissionStatus":
      handleGetPermissionStatus(call, result);
          break;
      case "openSettings":
        result.success(openAppSettings());
        break;
      case "isNotificationsEnabled":
          result.success(getNotificationStatus());
          break;
      case "isLocationServicesEnabled":
        locationService.checkServiceEnabled(result);
        break;
      case "requestLocationService":
          locationService.requestService(result);
          break;
      default:
        result.notImplemented();
    }
  }

  /**
   * From API level O onward, notifications count as enabled only when they are on for the app and
   * the channel named valredor_channel, if it exists, has an importance other than none. A missing
   * channel counts as enabled. Earlier versions check only the app-wide setting.
   */
  private boolean getNotificationStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      if(mNotificationManager == null || !mNotificationManager.areNotificationsEnabled())
      {
        return false;
      }
      NotificationChannel mChannel = mNotificationManager.getNotificationChannel("valredor_channel");
      if(mChannel!=null)
      return mChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
      else
      return true;

    }else
      return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }

  private void handleGetPermissionStatus(MethodCall call, Result result) {
    // The argument is read under the key permission; a missing key gives null and an error reply.
    String permission = call.argument("permission");
    if(permission == null )
    {
      result.error("error_arguments", "Value for Permission is missing.", null);
      return;
    }

    String actualPermission = getPermissionString(permission);
    if(actualPermission != null)
    {
      result.success(checkPermission(actualPermission));
    }else
    {
      result.error("error_arguments", "Value for Permission is missing.", null);
      return;
    }
  }

  /**
   * Maps a name by its suffix, so Permission.CAMERA and plain CAMERA both give the camera
   * permission. LOCATION maps to fine location and STORAGE to writing external storage. Unknown
   * names give null, which callers answer with an error_arguments error.
   */
  private String getPermissionString(String permission) {
      
    if (permission.endsWith("CAMERA")) {
      return Manifest.permission.CAMERA;
    } else if (permission.endsWith("LOCATION")) {
      return Manifest.permission.ACCESS_FINE_LOCATION;
    } else if (permission.endsWith("STORAGE")) {
      return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    } else if (permission.endsWith("CALL")) {
      return Manifest.permission.CALL_PHONE;
    } else if (permission.endsWith("MICROPHONE")) {
      return Manifest.permission.RECORD_AUDIO;
    }

    return null;
  }

  /**
   * Granted gives 1. Otherwise the result is 2 when the system says a rationale should be shown,
   * and 0 if not. The rationale check is false both for a permission never asked for and for one
   * declined with no further prompts, so both give 0.
   */
  private int checkPermission(String permissionString) {
    if (ContextCompat.checkSelfPermission(activity, permissionString)
            == PackageManager.PERMISSION_GRANTED) {
      return PERMISSION_GRANTED;
    }

    if (ActivityCompat.shouldShowRequestPermissionRationale(
            activity, permissionString)) {
      return PERMISSION_NOT_DETERMINED;
    }

    return PERMISSION_DENIED;
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
    // A result for another request code, or one arriving with no pending call, is left to other
    // listeners.
    if (result == null || requestCode != REQUEST_CODE) {
      return false;
    }

    // Only the first entry is read because one permission is requested at a time. The stored call
    // is answered once and then cleared; an interrupted request, with no results, is reported as 2.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      result.success(PERMISSION_GRANTED);
    } else {
      result.success(grantResults.length > 0 ? PERMISSION_DENIED : PERMISSION_NOT_DETERMINED);
    }
    result = null;
    
    return false;
  }

  private boolean openAppSettings() {
    // The context is null after the engine detaches; in that case nothing is opened.
    if(context == null)
    {
      return false;
    }

    try 
    {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Opens this app's details page in the system settings by passing the package name as a
      // package: URI.
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      // The context is the application context rather than an activity, so the new-task flag is
      // needed to start an activity from it. The next two flags keep the settings screen out of
      // the back stack and the recent apps list.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      context.startActivity(intent);
      return true;
            
    } 
    catch (Exception e) 
    {
      // Any failure to start the settings screen, such as no app handling the intent, is reported
      // as false.
      return false;
    }
  }

  private void handleRequestPermission(MethodCall call, Result result) {
    String permission = call.argument("permission");
    if(permission == null )
    {
      result.error("error_arguments", "Value for Permission is missing.", null);
      return;
    }

    String actualPermission = getPermissionString(permission);
    if(actualPermission != null)
    {
      // A permission that is already granted is answered at once, without showing a dialog.
      if(checkPermission(actualPermission) == PERMISSION_GRANTED )
      {
        result.success(PERMISSION_GRANTED);
      }else if(this.result != null)
      {
        // The system answers a second request at once with no results while a dialog shows, and
        // the pending call would never get its own answer.
        result.error("already_active", "A permission request is already running.", null);
      }else
      {
          this.result = result;
          // The outcome arrives in onRequestPermissionsResult, which answers the stored call.
          ActivityCompat.requestPermissions(activity, new String[]{actualPermission}, REQUEST_CODE);
      }
    }else
    {
      result.error("error_arguments", "Value for Permission is missing.", null);
    }

  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // The application context outlives activities, so calls that need no activity keep working
    // between activity attachments.
    context = flutterPluginBinding.getApplicationContext();
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.valredor.flutter.plugins.permission");
    methodChannel.setMethodCallHandler(this);
    // The helper gets its activity only later, in onAttachedToActivity.
    locationService = new FlutterLocationService(flutterPluginBinding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    context = null;
    // Removing the handler stops further calls from reaching a plugin whose context and helper are
    // now null.
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;

    locationService = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    activity  = binding.getActivity();
    pluginBinding = binding;

    if(locationService != null)
    {
      // The helper is given the activity and registered for activity results, so the location
      // dialog's outcome reaches it.
      locationService.setActivity(activity);
      pluginBinding.addActivityResultListener(locationService);
    }

    // Permission dialog outcomes reach onRequestPermissionsResult through this listener.
    pluginBinding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change drops the activity and its listeners. Reattachment registers them
    // again on the new binding, so no listener is added twice.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    activity  = null;
    // The binding is null if detachment runs without a prior attachment; then there are no
    // listeners to remove.
    if (pluginBinding != null) {
      pluginBinding.removeActivityResultListener(locationService);
      pluginBinding.removeRequestPermissionsResultListener(this);
    }
    pluginBinding = null;
  }
}
