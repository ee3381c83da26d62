/*
 * Checks whether location providers are on and, when both are off, asks Google Play services to
 * show the system dialog that turns location on, answering a Flutter method call with the outcome.
 * setActivity must run first, because it builds the settings client, the location manager and the
 * settings request that the other methods read. requestService tests the providers through
 * checkServiceEnabled without a call to answer. If they are off, it stores the call and starts the
 * settings check, and onActivityResult later answers the stored call with 1 or 0.
 */
package com.valredor.flutter.flutter_permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

class FlutterLocationService implements PluginRegistry.ActivityResultListener {
    /**
     * Request code for the location dialog; onActivityResult reacts only to results that carry
     * this code.
     */
    private static final int GPS_ENABLE_REQUEST = 0x1001;
    /**
     * Static, so it is shared by every instance and replaced each time setActivity runs.
     */
    private static LocationRequest mLocationRequest;
    private Activity activity;
    private final Context context;
    private LocationManager locationManager;
    private static final long updateIntervalMilliseconds = 5000;
    private static final String TAG = "FlutterLocation";
    /**
     * Call stored by requestService while the dialog is open; onActivityResult answers it.
     */
    private MethodChannel.Result result;

    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    

    FlutterLocationService(Context context) {
        this.context = context;
    }

    /**
     * Must be called before checkServiceEnabled or requestService, since both read the fields set
     * here; the location request has to exist before buildLocationSettingsRequest wraps it.
     */
    void setActivity(Activity activity) {
        this.activity = activity;
        mSettingsClient = LocationServices.getSettingsClient(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no stored call, no dialog was started through requestService, so the result is left
        // to other listeners.
        if (result == null) {
            return false;
        }
        if (requestCode == GPS_ENABLE_REQUEST) {
            // RESULT_OK gives 1; any other result code, such as the user declining the dialog,
            // gives 0.
            if (resultCode == Activity.RESULT_OK) {
                result.success(1);
            } else {
                result.success(0);
            }
            // Returning true marks this activity result as handled.
            return true;
        }
        return false;
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // Updates every 5000 ms and no faster than every 2500 ms (half the interval), at high
        // accuracy with no minimum movement.
        mLocationRequest.setInterval(updateIntervalMilliseconds);
        mLocationRequest.setFastestInterval(updateIntervalMilliseconds / 2);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(0);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

     /**
      * Answers true when at least one of the GPS and network providers is on. A null result lets
      * requestService test the state without replying to Flutter.
      */
     boolean checkServiceEnabled(final MethodChannel.Result result) {
         boolean gpsEnabled;
         boolean networkEnabled;
         try {

             gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

             networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

         } catch (Exception ex) {

             // A failed provider lookup is reported as off. This includes the case where
             // locationManager is still null because setActivity has not run.
             if (result != null) {
                result.success(false);
             }

             return false;
         }

         if (!gpsEnabled && !networkEnabled) {
             if (result != null) {
                result.success(false);
             }
             return false;
         } else {

             if (result != null) {
                result.success(true);
             }
             return true;
         }
     }
    void requestService(MethodChannel.Result result) {
        if (activity == null) {
            result.error("MISSING_ACTIVITY", "No activity is attached to the plugin.", null);
            return;
        }

        // Location is already on, so the call is answered with 1 without involving the settings
        // client.
        if(checkServiceEnabled(null))
        {
            result.success(1);
            return;
        }

        this.result = result;


        // Only failures are handled here. A RESOLUTION_REQUIRED status starts the system dialog,
        // and its outcome arrives through onActivityResult.
        mSettingsClient
            .checkLocationSettings(mLocationSettingsRequest).addOnFailureListener(activity, new  OnFailureListener() {
                @Override
                /**
                 * This is send when add gps when it is not enabled,
                 * and from here it can be pop up
                 */
                public void onFailure(final Exception exception) {
                    if (exception instanceof ResolvableApiException) {

                        final ResolvableApiException resolvable = (ResolvableApiException) exception;
            
                        final int statusCode = resolvable.getStatusCode();
                        switch(statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                
                                if(activity == null){
                                    Log.i(TAG, "activity null");
                                }

                               
                                // Starts the dialog under GPS_ENABLE_REQUEST so that
                                // onActivityResult can match its outcome.
                                resolvable.startResolutionForResult(activity, GPS_ENABLE_REQUEST);

                            } catch (IntentSender.SendIntentException e) {
                                // Inside this listener, result is the requestService parameter,
                                // the same call that is stored in the field.
                                result.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null);
                            }
                            break;
            
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // This status means no dialog can fix the settings, so the call is
                            // answered with an error.
                            result.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null);
                            break;
                        }
                    }else{

                        result.error("SERVICE_STATUS_ERROR", "Unexpected error type received", null);
                    }
                }
            });
    }

}
