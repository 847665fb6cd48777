/*
 * Drives location tracking inside LocationService. start builds a ScanManager, a LocateController
 * and a Callback, and registers a connectivity receiver on the background handler. Scan reports
 * arrive in onScanReport, which passes each fix to the LocateController under the chosen priority;
 * results come back to onLocated and go on to the Callback. dispatchLocation stores a result and
 * broadcasts it. isReady uses elapsed time, the position-update count and goal distance to decide
 * when a new estimate is due. stop shuts each part down, onCancel stops the service once none is
 * running, and a timeout task can end tracking on its own.
 */
package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import in.ubee.api.Sdk;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.Callback;
import in.ubee.private_.CancellableTask;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocateController;
import in.ubee.private_.LocatePolicy;
import in.ubee.private_.LocationCallback;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogTags;
import in.ubee.private_.PositionUpdate;
import in.ubee.private_.ScanCallback;
import in.ubee.private_.ScanManager;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ShotListener;
import in.ubee.private_.BackgroundHandler;
import in.ubee.private_.AdConfigStore;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Service class that monitors changes in the environment
 * to provide a location data.
 *
 */
public class LocationTracker implements ShotListener, LocationCallback, ScanCallback
{
    private static final String TAG = LogTags.tagFor(LocationTracker.class);

    /**
     * Last seen connectivity state, so the receiver reacts only to a change from disconnected to
     * connected.
     */
    private boolean connected;

    private ScanManager networkMonitor;
    private Callback activityMonitor;
    private LocateController requestSender;

    private BroadcastReceiver connectivityReceiver;

    private AdLoadListener lastLocation;

    private LocationPriority locationType;
    private LocationService service;

    private List<Location> goalLocations;

    /**
     * Guards pendingUpdate between requestUpdate and onScanReport.
     */
    private final Object lock;

    private final BackgroundHandler handler;

    /**
     * elapsedRealtime of the last estimate that isReady allowed. It starts at 0, so the first
     * check sees the whole time since boot.
     */
    private long lastUpdateTime;
    /**
     * Position updates counted by onShot since the last complete fix.
     */
    private int updateCount;
    /**
     * Refresh floor in milliseconds for SMART_TRACKING, derived from goal distance in
     * updateLastLocation.
     */
    private long goalInterval;
    /**
     * Set by requestUpdate, passed to the next locate call, then cleared.
     */
    private boolean pendingUpdate;
    private CancellableTask timeoutTask;

    public LocationTracker(LocationService service, BackgroundHandler handler)
    {
        this.service = service;
        this.handler = handler;
        this.lock = new ReentrantLock();
    }

    /**
     * Start monitoring changes in the environment
     *
     * @param service the location service
     */
    public void start(final LocationService service)
    {
        this.connected = ConnectionChecker.isConnected(service);
        this.service = service;
        if (activityMonitor == null)
        {
            activityMonitor = new Callback(service, this);
        }
        // Each part is rebuilt only when it is missing or no longer running, so start can be
        // called for every service intent without duplicating parts.
        if (requestSender == null || !requestSender.isReady())
        {
            requestSender = new LocateController(service);
            requestSender.setListener(this);
        }
        if (networkMonitor == null || !networkMonitor.isRunning())
        {
            networkMonitor = new ScanManager(service);
            networkMonitor.start(this);
        }
        if (connectivityReceiver == null)
        {
            connectivityReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    try
                    {
                        boolean nowConnected = ConnectionChecker.isConnected(context);
                        if (!connected && nowConnected)
                        {
                            requestUpdate(false);
                        }
                        connected = nowConnected;
                    }
                    catch (Throwable e)
                    {
                        uncaughtException(Thread.currentThread(), e);
                    }
                }
            };
            // The receiver runs on the background handler thread. Any error inside it is reported
            // and stops tracking.
            this.service.registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), null, handler.getHandler());
        }
    }

    @Override
    public void onScanReport(LocationFix existingLocationFix, ReportMessage errorReportMessage)
    {
        LocatePolicy.onGpsFix(existingLocationFix, errorReportMessage);
        if (existingLocationFix.isComplete())
        {
            // A complete fix resets the count of position updates used by isReady.
            updateCount = 0;
        }
        // A timeout whose time has passed ends tracking here even if its task has not run yet.
        // Otherwise the fix is located and the pending request flag is consumed.
        if (isTimeoutActive())
        {
            stop();
        }
        else
        {
            synchronized (lock)
            {
                requestSender.locate(existingLocationFix, errorReportMessage, locationType, pendingUpdate);
                pendingUpdate = false;
            }
            activityMonitor.reportFix(existingLocationFix);
        }
    }

    @Override
    public void onLocated(AdLoadListener location, LocationFix wifiLocationFix, ReportMessage errorReportMessage)
    {
        if (location.hasLocation())
        {
            SdkLog.debug("Location Received. [Indoor:" + location.isIndoor() +
                    "] [Outdoor:" + location.isOutdoor() + "] [Known retail:" +
                    location.isKnownRetail() + "]");
        }
        else
        {
            SdkLog.debug("No location available");
        }
        LocatePolicy.onScan(location, errorReportMessage);
        activityMonitor.reportLocation(location, errorReportMessage);
    }

    /**
     * Update the location.
     *
     * @param location           Location to Dispatch
     * @param errorReportMessage Error explaining why the location may not be as accurate
     *                           or diverse as it could be normally.
     */
    public void dispatchLocation(AdLoadListener location, ReportMessage errorReportMessage)
    {
        processLocation(location, errorReportMessage);
    }

    private void processLocation(AdLoadListener location, ReportMessage errorReportMessage)
    {
        updateLastLocation(location);
        broadcastLocation(location, errorReportMessage);
    }

    @Override
    public void onShot(PositionUpdate update)
    {
        updateCount += 1;
    }

    private void broadcastLocation(AdLoadListener location, ReportMessage report)
    {
        LocationIntents.sendLocationBroadcast(service, location, report);
    }

    private void updateLastLocation(AdLoadListener location)
    {
        long interval = 0L;
        if (locationType == LocationPriority.SMART_TRACKING)
        {
            // Calculate travel distance based interval
            double speed = activityMonitor.getMovementModel().getSpeed();
            // The goal-based interval applies only indoors, with goals set, positive speed and the
            // same retail as the previous result. It is the distance to the nearest goal divided
            // by speed, times 1000; for example, 50 and 2 give 25000. goalInterval never drops
            // below the policy interval.
            if (location.isIndoor() && lastLocation != null && goalLocations != null && !goalLocations.isEmpty()
                    && speed > 0 && location.getRetailId().equals(lastLocation.getRetailId()))
            {
                double distance = distanceToNearestGoal(new Location(location));
                interval = (long) ((distance / speed) * 1000);
            }
            goalInterval = Math.max(LocatePolicy.getInterval(service, locationType), interval);
        }
        // lastLocation is replaced under every priority, but goalInterval changes only under
        // SMART_TRACKING.
        lastLocation = location;
    }

    private double distanceToNearestGoal(Location location)
    {
        double min = Double.MAX_VALUE;
        // Takes the nearest of all goals, whatever their retail. An empty list would leave
        // Double.MAX_VALUE, which updateLastLocation avoids by checking for emptiness first.
        for (Location goal : goalLocations)
        {
            double distance = location.distanceTo(goal);
            min = distance < min ? distance : min;
        }
        return min;
    }

    @Override
    public boolean isReady()
    {
        long interval = SystemClock.elapsedRealtime() - lastUpdateTime;
        long refreshInterval = LocatePolicy.getInterval(service, locationType);
        if (locationType == LocationPriority.SMART_TRACKING)
        {
            refreshInterval = Math.max(refreshInterval, goalInterval);
        }
        // Either update location every x time frames
        // or recalculate position after x location updates
        boolean update;
        // FINE updates whenever more than the refresh interval has passed. Other priorities need
        // at least the refresh interval plus either 5 position updates or a full minute. Example:
        // with a 30000 ms refresh, 40000 ms elapsed and 3 updates gives false, and 60000 ms
        // elapsed gives true. A true result restarts the clock but leaves updateCount alone, which
        // only a complete fix resets.
        if (locationType == LocationPriority.FINE && interval > refreshInterval)
        {
            update = true;
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        else if (interval >= refreshInterval && (updateCount >= 5 || interval >= 60 * 1000))
        {
            // If we pass the refresh interval and at least 5 location updates occurred
            // or the time exceeds a minute, update our estimate
            update = true;
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        else
        {
            update = false;
        }
        return update;
    }

    /**
     * Marks a pending update and asks the network monitor for a report.
     *
     * @param force If true, the report is requested even when the policy would not allow it
     */
    public void requestUpdate(boolean force)
    {
        synchronized (lock)
        {
            pendingUpdate = true;
        }
        // force skips the policy check; otherwise LocatePolicy.shouldLocate decides the
        // scheduleReport argument. pendingUpdate is set first so the next report carries it.
        networkMonitor.scheduleReport(force || LocatePolicy.shouldLocate(service));
    }

    public void setLocationType(LocationPriority type)
    {
        this.locationType = type;
        // Before start there is no activityMonitor, so the type is only stored here.
        if (activityMonitor != null)
        {
            activityMonitor.setLocationType(type);
        }
    }

    public void setGoalLocations(List<Location> goals)
    {
        this.goalLocations = goals;
    }

    /**
     * Stop the tracker and all subtasks
     */
    public void stop()
    {
        if (timeoutTask != null)
        {
            cancelTimeout();
        }
        if (networkMonitor != null && networkMonitor.isRunning())
        {
            networkMonitor.stop();
        }
        if (requestSender != null && requestSender.isReady())
        {
            requestSender.resetAsync();
        }
        if (activityMonitor != null)
        {
            activityMonitor.stop();
        }
        onCancel();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        ErrorReporter.reportError(TAG, e, Sdk.Module.LOCATION);
        stop();
    }

    @Override
    public void onCancel()
    {
        boolean running = networkMonitor != null && networkMonitor.isRunning();
        running = requestSender != null && requestSender.isReady() || running;
        running = activityMonitor != null && activityMonitor.isActive() || running;
        // The service stops only when no part reports running; otherwise nothing is torn down in
        // this call.
        if (!running)
        {
            if (connectivityReceiver != null)
            {
                try
                {
                    // If unregistering throws, the failure is ignored and the receiver reference
                    // is kept.
                    service.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }
                catch (Exception ignored)
                {
                }
            }
            // LocatePolicy state is reset before the service stops itself.
            LocatePolicy.reset();
            service.stopSelf();
        }
    }

    /**
     * cancelTimeout and scheduleTimeout synchronize on the tracker itself, not on lock.
     */
    synchronized public void cancelTimeout()
    {
        if (timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    synchronized public void scheduleTimeout()
    {
        if (timeoutTask != null)
        {
            // Rescheduling cancels any earlier task, so only one timeout is live. The delay is the
            // network config timeout in milliseconds.
            timeoutTask.cancel();
        }
        timeoutTask = new CancellableTask()
        {
            @Override
            public void execute()
            {
                stop();
            }
        };

        handler.postDelayed(
                timeoutTask,
                AdConfigStore.getNetworkConfig(service).getTimeout(), TimeUnit.MILLISECONDS
        );
    }

    public boolean isTimeoutActive()
    {
        // True once the current timeout task's elapsed time reaches the configured timeout.
        // onScanReport uses it as a second check alongside the posted task.
        return timeoutTask != null && timeoutTask.getElapsedTime()
                >= AdConfigStore.getNetworkConfig(service).getTimeout();
    }
}
