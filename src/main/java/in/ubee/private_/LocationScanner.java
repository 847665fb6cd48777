package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

/**
 * GPS and Network-based location collector.
 */
public class LocationScanner implements LocationListener {
    public static final String TAG = LogTags.tagFor(LocationScanner.class);

    // fixes further apart than this are compared by time, closer ones by accuracy
    private static final long MAX_LOCATION_AGE = TimeUnit.MINUTES.toMillis(10);

    private static LocationScannerFactory FACTORY = new LocationScannerFactory();

    private final LocationManager locationManager;
    private LocationUpdateListener listener;
    private final boolean fineEnabled;
    private final boolean coarseEnabled;
    private final BackgroundHandler worker;
    private Context context;

    protected LocationScanner(Context context, BackgroundHandler worker) {
        this.worker = worker;
        this.context =context;
        fineEnabled = ConnectionChecker.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
        coarseEnabled = ConnectionChecker.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                fineEnabled; // fine should imply coarse, but just in case
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the listener and, with fine location permission, listens for passive
     * location updates on the worker looper.
     * */
    public void startUpdates(Context context, LocationUpdateListener listener) {
        this.listener = listener;
        this.context = context;

        if (fineEnabled && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            // Passive updates come at most one per 100 meters moved, with no minimum interval, and
            // are delivered on the worker looper.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 100, this, worker.getLooper());
        }
    }

    public void stopUpdates(Context context) {
        // Removing updates for a listener that was never registered can throw; that case is
        // ignored so stopping is always possible.
        try {
            locationManager.removeUpdates(this);
        } catch (IllegalArgumentException ex) {}
        listener = null;
    }

    /**
     * Requests a single fresh fix from the allowed and enabled providers,
     * or reports the cached fix when none of them can be used.
     * */
    public void requestSingleFix(boolean useGps, boolean useNetwork) {
        // A provider is used only when its permission is held, the caller allows it and the
        // provider is enabled; GPS needs fine permission, network needs coarse.
        boolean gps = fineEnabled && useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = coarseEnabled && useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            // request the fresh location fix
            if (gps) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, worker.getLooper());
            }
            if (network) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, worker.getLooper());
            }
        } else {
            // use the cached fix (or null if there were no previous fixes)
            onLocationChanged(findLastKnownLocation());
        }
    }

    public Location getLastLocation(Context context) {
        return findLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            // A null fix, or any fix not from the passive provider, is replaced by the best cached
            // GPS or network fix, so listeners see the better of the two cached fixes rather than
            // the raw update.
            if (location == null || !location.getProvider().equals(LocationManager.PASSIVE_PROVIDER)) {
                // get the last location, regardless of the provider
                location = findLastKnownLocation();
            }

            if (listener != null) {
                if (location != null) {
                    // The fix's own time is reported, not the time of delivery; a missing fix is
                    // reported as null with timestamp 0.
                    listener.onLocationUpdate(location, location.getTime());
                } else {
                    listener.onLocationUpdate(null, 0);
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Returns null when neither provider has a cached fix or neither permission is held.
     */
    private Location findLastKnownLocation() {
        Location gps = fineEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location network = coarseEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;

        Location last;
        if (gps != null && network != null) {
            last = pickBetterLocation(gps, network);
        } else if (gps != null) {
            last = gps;
        } else {
            last = network; // null if neither is available
        }

        return last;
    }

    private Location pickBetterLocation(Location first, Location second) {
        long millis = first.getTime() - second.getTime();
        // Fixes within ten minutes of each other are judged by accuracy, older gaps by freshness;
        // e.g. 3 and 8 minutes old go by accuracy, 2 and 15 minutes old go to the 2 minute one.
        if (Math.abs(millis) <= MAX_LOCATION_AGE || millis == 0) {
            // locations close in time, pick based on accuracy
            float acc = first.getAccuracy() - second.getAccuracy();
            if (acc < 0) {
                // prefer first, it's more accurate
                return first;
            } else {
                return second;
            }
        } else {
            if (millis > 0) {
                // prefer first, it's fresher
                return first;
            } else {
                // prefer second, it's fresher
                return second;
            }
        }
    }

    /**
     * The factory is static so a different one could return another scanner; ScanManager creates
     * its scanner through it.
     */
    public static LocationScannerFactory getInstance() {
        return FACTORY;
    }

    public static class LocationScannerFactory {
        public LocationScanner create(Context context, BackgroundHandler worker) {
            return new LocationScanner(context, worker);
        }
    }
}
