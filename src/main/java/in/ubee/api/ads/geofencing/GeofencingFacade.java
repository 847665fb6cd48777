package in.ubee.api.ads.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import in.ubee.api.Sdk;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

import java.util.ArrayList;

/**
 * Static entry points of geofencing, called from the SDK start, the notification ads and the
 * AdReceiver broadcasts; the work is done by the GeofencingManager.
 */
public final class GeofencingFacade {

    private static final String TAG = LogTags.tagFor(GeofencingFacade.class);

    private GeofencingFacade() {
    }

    /** Geofencing needs the module on, Play services and the fine location permission. */
    public static boolean isGeofencingEnabled(Context context) {
        // The module check comes first and short-circuits the Play services and permission
        // lookups.
        return Sdk.Module.GEOFENCING.isActive()
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                && ConnectionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void addCallback(Context context, GeofenceCallback callback) {
        GeofencingManager.getInstance(context).addCallback(callback);
    }

    public static void removeCallback(Context context, GeofenceCallback callback) {
        GeofencingManager.getInstance(context).removeCallback(callback);
    }

    public static void addCallbacks(Context context, ArrayList<GeofenceCallback> callbacks) {
        for (GeofenceCallback callback : callbacks) {
            addCallback(context, callback);
        }
        // Started once after all callbacks are in, so one fetch covers every category.
        startGeofencing(context);
    }

    /** Fetches and registers the geofences for the current callbacks, or stops when not enabled. */
    public static void startGeofencing(Context context) {
        // Failures are reported under the geofencing module instead of reaching the SDK start or
        // the broadcast.
        try {
            if (isGeofencingEnabled(context)) {
                GeofencingManager.getInstance(context).start();
            } else {
                // Stopping when disabled removes geofences and alarms left from an earlier run.
                GeofencingManager.getInstance(context).stop();
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.GEOFENCING);
        }
    }

    public static void stopGeofencing(Context context) {
        // Unlike startGeofencing, exceptions here reach the caller.
        GeofencingManager.getInstance(context).stop();
    }

    public static void requestLocationUpdate(Context context, Bundle extras) {
        // The extras are not used; the manager reads the cached location.
        GeofencingManager.getInstance(context).onLocationUpdate();
    }

    public static void onGeofenceEvent(Context context, Intent intent) {
        GeofencingManager.getInstance(context).onGeofenceEvent(intent);
    }

    public static void onSleepAlarm(Context context, Bundle extras) {
        // The sleep alarm runs a full refresh, which also rechecks whether geofencing is enabled.
        startGeofencing(context);
    }
}
