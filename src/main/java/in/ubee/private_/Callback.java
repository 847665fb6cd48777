package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.location.LocationService;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ReportMessage;

/**
 * Activity and indoor monitor of the location service.
 *
 * Every located result goes on to the service tracker's dispatch. While the priority asks for more
 * than COARSE and the result is indoor, it also loads the retail's {@link MapState}, runs the step
 * detection ({@link SensorCollector} into {@link TrackingEngine}) and the indoor
 * {@link LocationTracker}, which then publishes the smoothed indoor position in place of the raw
 * result. Tracking stops when the priority drops to COARSE, the fix is no longer indoor or the
 * indoor position went stale.
 */
public class Callback implements Thread.UncaughtExceptionHandler, SensorErrorListener, ShotListener {

    private final Context context;
    private final in.ubee.api.location.LocationTracker tracker;
    private final MapState mapState;
    private final MovementModel movementModel = new MovementModel();
    private LocationPriority priority;
    private ReportMessage lastReport;
    private LocationTracker indoorTracker;
    private TrackingEngine engine;
    private SensorCollector sensors;

    public Callback(LocationService service, in.ubee.api.location.LocationTracker tracker) {
        this.context = service.getApplicationContext();
        this.tracker = tracker;
        this.mapState = new MapState(context);
    }

    /**
     * A scan report was made; its platform fix feeds the movement model.
     */
    public void reportFix(LocationFix fix) {
        movementModel.onFix(fix);
    }

    public synchronized void reportLocation(AdLoadListener location, ReportMessage report) {
        lastReport = report;
        // A null priority, before setLocationType, takes the raw path like COARSE.
        if (location.isIndoor() && priority != null && priority != LocationPriority.COARSE) {
            // The map is refreshed before the tracker starts, so a new tracker gets the current
            // retail's map.
            mapState.refreshMap(location);
            // This creates the indoor tracker when missing, so indoorTracker is not null on the
            // next line.
            startTracking(location);
            // the indoor tracker publishes the result through onLocation
            indoorTracker.updateLocation(location, mapState);
        } else {
            // Sensors stop before the raw result is dispatched.
            stopTracking();
            tracker.dispatchLocation(location, report);
        }
    }

    public MovementModel getMovementModel() {
        return movementModel;
    }

    public synchronized void setLocationType(LocationPriority type) {
        this.priority = type;
        // Null counts as COARSE and stops all tracking.
        if (type == null || type == LocationPriority.COARSE) {
            stopTracking();
        } else if (indoorTracker != null) {
            // A running tracker takes the new priority here; a new one gets it in startTracking.
            indoorTracker.setAccuracy(type);
        }
    }

    public synchronized void stop() {
        stopTracking();
    }

    /**
     * @return true while the indoor tracker or the step detection still runs
     */
    public synchronized boolean isActive() {
        // onStopped cancels only when this is false, that is once both have stopped.
        return (indoorTracker != null && indoorTracker.isRunning()) || (engine != null && engine.isRunning());
    }

    private void startTracking(AdLoadListener location) {
        if (indoorTracker == null) {
            indoorTracker = new LocationTracker(context, mapState, this);
            // Accuracy is set before start so the tracker runs with the current priority from the
            // first fix.
            indoorTracker.setAccuracy(priority);
            indoorTracker.start();
        }
        if (engine == null) {
            engine = new TrackingEngine(this, context);
            engine.addListener(this);
            // The engine starts with the first indoor location before the sensors begin to feed
            // it.
            engine.start(location);
            sensors = new SensorCollector(context, engine, this);
            sensors.start();
        }
    }

    private void stopTracking() {
        // Sensors stop first, then the engine they feed, then the indoor tracker.
        if (sensors != null) {
            sensors.stop();
            sensors = null;
        }
        if (engine != null) {
            engine.stop();
            engine = null;
        }
        if (indoorTracker != null) {
            indoorTracker.stop();
            indoorTracker = null;
        }
    }

    /* ~~ Indoor tracker and step detection ~~ */

    public void onLocation(AdLoadListener location, MapState map) {
        ReportMessage report;
        // Only reading lastReport is locked; the dispatch runs outside the lock.
        synchronized (this) {
            report = lastReport;
        }
        tracker.dispatchLocation(location, report);
    }

    /**
     * No indoor fix came for too long: the sensors and the indoor tracker are stopped until the
     * next indoor result.
     */
    public synchronized void onStale() {
        stopTracking();
    }

    public void onStopped() {
        if (!isActive()) {
            tracker.onCancel();
        }
    }

    @Override
    public void onShot(PositionUpdate shot) {
        movementModel.onStep(SystemClock.elapsedRealtime());
        tracker.onShot(shot);
        LocationTracker indoor;
        // The tracker is read under the lock and called outside it, since stopTracking may clear
        // it meanwhile.
        synchronized (this) {
            indoor = indoorTracker;
        }
        if (indoor != null) {
            indoor.onRawFix(shot);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        tracker.uncaughtException(thread, e);
    }

    /**
     * Estimates the walking speed from the steps, or from consecutive platform fixes.
     */
    public static final class MovementModel {
        private static final double STEP_LENGTH = 0.7;      // meters per step
        private static final double WALKING_SPEED = 1.4;    // m/s until measured

        /**
         * The speed starts at the walking speed until two steps or two fixes measure it.
         */
        private double speed = WALKING_SPEED;
        private long lastStep;
        private double lastLatitude;
        private double lastLongitude;
        private long lastFixTime;

        synchronized void onStep(long now) {
            // steps more than 3 s apart do not belong to one walk
            if (lastStep > 0 && now > lastStep && now - lastStep < 3000) {
                // Steps 500 ms apart give 0.7 * 1000 / 500 = 1.4 m/s.
                speed = STEP_LENGTH * 1000d / (now - lastStep);
            }
            lastStep = now;
        }

        synchronized void onFix(LocationFix fix) {
            // An invalid fix is ignored and keeps the earlier fix as reference.
            if (fix.isValid()) {
                // It needs an earlier fix and a later time; an equal or older time would divide by
                // zero or give a negative speed.
                if (lastFixTime > 0 && fix.getTime() > lastFixTime) {
                    float[] distance = new float[1];
                    android.location.Location.distanceBetween(lastLatitude, lastLongitude,
                            fix.getLatitude(), fix.getLongitude(), distance);
                    // 14 m between fixes 10000 ms apart gives 14 * 1000 / 10000 = 1.4 m/s.
                    speed = distance[0] * 1000d / (fix.getTime() - lastFixTime);
                }
                lastLatitude = fix.getLatitude();
                lastLongitude = fix.getLongitude();
                lastFixTime = fix.getTime();
            }
        }

        /** @return speed in m/s; 0 when standing still */
        public synchronized double getSpeed() {
            return speed;
        }
    }
}
