package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import in.ubee.api.Sdk;
import in.ubee.api.location.LocationSource;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ReportMessage;

/**
 * Listener of crowd-sourced locations.
 *
 * Keeps only one instance per process. It listens in passive mode; on a stationary location,
 * if enough time has passed since the last session, it switches to active mode for a limited
 * time slot and holds a wake lock. Three non-stationary locations in a row or the end of the
 * time slot switch it back to passive mode.
 */
public final class CrowdSourcingListener implements LocationSource {

    /**
     * One instance per process. The context from the first call is kept for the process lifetime.
     */
    private static CrowdSourcingListener instance;

    private static final String LOG_TAG = LogTags.tagFor(CrowdSourcingListener.class);
    private final Handler handler;
    private final Context context;
    private final PowerManager powerManager;

    /**
     * Consecutive non-stationary fixes. Any stationary fix resets it to zero.
     */
    private int movingCount;
    private boolean tracking;
    private final boolean hasPreciseAccess;
    private final boolean hasWakeLockPermission;
    /**
     * Recreated for each session. It is not reference counted, so a single release frees it.
     */
    private PowerManager.WakeLock wakeLock;
    private AdLoadListener lastLocation;

    private CrowdSourcingListener(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.hasWakeLockPermission = ConnectionChecker.hasPermission(context, Manifest.permission.WAKE_LOCK);
        this.hasPreciseAccess = ConnectionChecker.hasAccessLevel(context, 4);
    }

    public static synchronized CrowdSourcingListener getInstance(Context context) {
        if (instance == null) {
            instance = new CrowdSourcingListener(context);
        }
        return instance;
    }

    /**
     * Registers crowd sourcing listener to {@link LocationReceiver}
     */
    public void start() {
        LocationReceiver.getInstance(context)
            .addListener(this, LocationReceiver.RequestMode.PASSIVE);
    }

    @Override
    public void onLocationData(AdLoadListener location, ReportMessage status) {

        lastLocation = location;

        // Count non-stationary locations in a row
        if (lastLocation.isStationary()) {
            movingCount = 0;
        } else {
            movingCount++;
        }

        // A session starts only from passive mode, on a stationary fix, once the minimum interval
        // since the last saved session start has passed.
        if (!tracking && lastLocation.isStationary() && shouldStartTracking()) {
            long maxTimeslot = AdConfigStore.getTrackingConfig(context).getDelay();
            // Switch to ACTIVE mode
            startTracking();

            // Start timer to stop in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer is not cancelled when tracking ends early, so it checks the flag
                    // before acting.
                    if (tracking) {
                        try {
                            stopTracking();
                            LocationReceiver.getInstance(context).addListener(CrowdSourcingListener.this, LocationReceiver.RequestMode.PASSIVE);
                        } catch (Throwable ex) {
                            ErrorReporter.reportError(LOG_TAG, ex, Sdk.Module.LOCATION, true);
                        }
                    }
                }
            }, maxTimeslot);

            // Remember when this session started
            saveTimestamp(context, System.currentTimeMillis());
            lastLocation = location;
        } else if (tracking && !lastLocation.isStationary() && movingCount >= 3) {
            stopTracking();
        } else if (tracking && shouldStopTracking()) {
            stopTracking();
        }
    }

    private void startTracking() {
        tracking = true;
        acquireWakeLock();
        // addListener replaces the mode of an existing source, so this switches modes rather than
        // adding a second registration.
        LocationReceiver.getInstance(context)
            .addListener(this, LocationReceiver.RequestMode.ACTIVE);
    }

    private void stopTracking() {
        tracking = false;
        releaseWakeLock();
        LocationReceiver.getInstance(context)
            .addListener(this, LocationReceiver.RequestMode.PASSIVE);
    }

    private boolean canUseWakeLock() {
        return hasPreciseAccess && hasWakeLockPermission;
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Throwable e) {
                // Cannot do anything
            }
        }
    }

    private void acquireWakeLock() {
        // Needs both the WAKE_LOCK permission and the access level checked in the constructor.
        if (canUseWakeLock()) {
            // Releases a lock left from an earlier session before the reference is replaced.
            releaseWakeLock();

            long maxTimeslot = AdConfigStore.getTrackingConfig(context).getDelay();
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
            wakeLock.setReferenceCounted(false);
            try {
                // The timeout frees the lock after the time slot, even if stopTracking never runs.
                wakeLock.acquire(maxTimeslot);
            } catch (Throwable e) {
                // Just do nothing
            }
        }
    }

    @Override
    public LocationPriority getPriority() {
        return LocationPriority.CROWD_SOURCING;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    /**
     * @return true if the minimum interval since the last session has passed
     */
    private boolean shouldStartTracking() {
        long lastTimestamp = loadTimestamp(context);
        // The start time lives in shared preferences, so the interval holds across process
        // restarts. With no saved value it counts from 0, so the first stationary fix starts a
        // session.
        return System.currentTimeMillis() - lastTimestamp > AdConfigStore.getTrackingConfig(context).getMinInterval();
    }

    private boolean shouldStopTracking() {
        long lastTimestamp = loadTimestamp(context);
        // Uses the same saved start time and delay as the timer, so both end the session after
        // getDelay() milliseconds.
        return System.currentTimeMillis() - lastTimestamp > AdConfigStore.getTrackingConfig(context).getDelay();
    }

    private static void saveTimestamp(Context context, long timestamp) {
        getPrefs(context).edit()
            .putLong("timestamp", timestamp)
            .apply();
    }

    private static long loadTimestamp(Context context) {
        return getPrefs(context)
            .getLong("timestamp", 0);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("in.ubee.api.location.CSLocationListener", Context.MODE_PRIVATE);
    }

}
