package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.models.AdLoadListener;

import java.util.concurrent.TimeUnit;

/**
 * Instances of this class may run in background and manage location offsets for continuous indoor location.
 *
 * This class manages {@link in.ubee.private_.LocationEngine} for indoor location calculations and manages current real position.
 */
public class LocationTracker implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.tagFor(LocationTracker.class);
    /**
     * Three minutes without a fix makes the tracker stale.
     */
    private static final long STALE_LIMIT_MS = TimeUnit.MINUTES.toMillis(3);

    private Thread worker;
    private final LocationEngine engine;
    private MapState mapState;
    /**
     * Remaining displacement toward the target. updateOffset walks it off in steps of at most
     * maxStep.
     */
    private Vector2 offset;
    private final LocationPoint position;
    private int floorChangeCount;
    private String lastSource;

    private boolean running;
    private boolean trackingEnabled;
    /**
     * Volatile so the worker loop sees a stop() made from another thread.
     */
    private volatile boolean stopRequested;
    private long lastPollTime;

    private final Callback sink;
    private double maxStep;
    private LocationPriority accuracy;
    private AdLoadListener lastLocation;

    public LocationTracker(Context context, MapState mapState, Callback sink) {
        this.mapState = mapState;
        this.engine = new LocationEngine(mapState, context, this);
        this.position = new LocationPoint(0f, 0f, 0);
        this.offset = new Vector2(0, 0);
        this.floorChangeCount = 0;
        this.running = false;
        this.trackingEnabled = false;
        this.stopRequested = false;
        this.sink = sink;
        this.accuracy = LocationPriority.COARSE;
    }

    /**
     * Starts a background thread for indoor location calculation.
     */
    public void start() {
        if (!running) {
            running = true;
            stopRequested = false;
            this.engine.start();
            worker = new Thread("RTIndoorLocation") {
                @Override
                public void run() {
                    lastPollTime = 0;
                    while (!stopRequested) {
                        long now = SystemClock.elapsedRealtime();
                        long timeSinceLastPoll = now - lastPollTime;
                        // Offset steps run at most every 700 ms whatever the sleep interval. With
                        // FINE the loop wakes every 100 ms but steps about every seventh pass.
                        if (timeSinceLastPoll >= 700) {
                            updateOffset();
                            lastPollTime = now;
                        }
                        if (isStale()) {
                            // lastLocation is cleared afterwards, so onStale fires once per stale
                            // period until a new fix arrives.
                            if (lastLocation != null) {
                                // Disable tracking
                                disable();
                                sink.onStale();
                                lastLocation = null;
                            }
                        }
                        // Publishes on every pass, including repeats of an unchanged position.
                        publish();
                        try {
                            // Interrupts from updateLocation and setAccuracy end the sleep early.
                            // The exception is swallowed and the loop re-checks stopRequested.
                            sleep(pollInterval());
                        } catch (InterruptedException e) {
                            // Not interesting
                        }
                    }
                    // running is cleared only after the loop exits, so start() cannot launch a
                    // second thread while the old one is finishing.
                    running = false;
                    sink.onStopped();
                }
            };
            worker.setUncaughtExceptionHandler(this);
            worker.start();
        }
    }

    private long pollInterval() {
        // Accuracies other than FINE and COARSE keep the one-minute default.
        long pollInterval = 60 * 1000;
        if (accuracy != null) {
            switch (accuracy) {
                case COARSE:
                    pollInterval = 60 * 1000;
                    break;
                case FINE:
                    pollInterval = 100;
                    break;
            }
        }
        return pollInterval;
    }

    /**
     * Stop background thread.
     */
    public void stop() {
        stopRequested = true;
        if (worker != null && worker.isAlive()) {
            // Interrupting wakes a sleeping worker, so it exits without waiting out a full
            // interval.
            worker.interrupt();
        }
        engine.stop();
    }

    /**
     * @return true if thread is running, tracking is enabled and the map is loaded
     */
    public boolean isReady() {
        return running && trackingEnabled && mapState.isLoaded();
    }

    /**
     * Enables tracking, but does not start
     */
    public void enable() {
        trackingEnabled = true;
    }

    /**
     * Disables tracking. Does not touch background processes
     */
    public void disable() {
        trackingEnabled = false;
    }

    /**
     * @return true if this tracker is active and running
     */
    public boolean isRunning() {
        return running;
    }

    private void publish() {
        if (lastLocation != null) {
            // updateOffset and updateLocation change the position under this lock. Reading under
            // it avoids a half-updated x, y and floor.
            synchronized (this) {
                lastLocation.setPosition(position.getX(), position.getY(), position.getFloor());
            }
            sink.onLocation(lastLocation, mapState);
        }
    }

    /**
     * Moves the current position by one step of the offset.
     */
    private synchronized void updateOffset() {
        // Do not perform huge steps
        Vector2 step = offset.copy();
        double stepSize = step.length();
        // Example: offset length 16 with maxStep 2 scales the step to length 2, leaving 14.
        // maxStep is never negative, so the division only runs on a non-zero length.
        if (stepSize > maxStep) {
            step
                .divide(stepSize)
                .scale(maxStep);
        }
        offset = offset.subtract(step);
        position.add(step);
    }

    /**
     * @return true if last fix was received too long ago
     */
    private boolean isStale() {
        // With no fix, lastFixTime is 0, so the tracker counts as stale and the first fix is
        // applied directly.
        return System.currentTimeMillis() - lastFixTime() > STALE_LIMIT_MS;
    }

    private long lastFixTime() {
        return lastLocation != null ? lastLocation.getTime() : 0L;
    }

    /**
     * Detect significant changes in location relative to the last received fix:
     *   * Initial fix
     *   * Location type has changed
     *   * Floor has changed while speed is above 50
     * @param location new location
     * @return true if detected a significant location change
     */
    private boolean hasSignificantChange(AdLoadListener location) {
        // Any fix with speed above 50 on a floor other than the current position's counts. A count
        // above zero marks the fix significant.
        if (location.getSpeed() > 50 && position.getFloor() != location.getFloor()) {
            floorChangeCount++;
        } else {
            floorChangeCount = 0;
        }
        return floorChangeCount > 0 ||
                lastSource == null || // Initial fix
                !location.getSource().equals(lastSource); // Location type changed
    }

    /**
     * Applied new location to tracker.
     * @param location new fix
     */
    public void updateLocation(AdLoadListener location, MapState mapState) {
        if (this.mapState != mapState || !isReady()) {
            // Re-evaluate tracking when the map has changed or the tracker is not ready
            if (mapState.isLoaded()) {
                enable();
                engine.attachMap(mapState);
            } else {
                disable();
            }
            this.mapState = mapState;
        }
        boolean significantFlag = hasSignificantChange(location);
        // accuracy × √3 / 9. For example, accuracy 9 gives about 1.73.
        double distributionFactor = location.getAccuracy() * Math.sqrt(3) / 9;
        // Smooth path: a fresh, non-significant fix on the current floor is approached through the
        // engine or the offset.
        if (!isStale() && !significantFlag) {
            if (location.getFloor() == position.getFloor()) {
                // Fixes on another floor are ignored
                if (isReady()) {
                    engine.moveTo(new LocationPoint(
                        location.getX(),
                        location.getY(),
                        location.getFloor()
                    ));
                } else {
                    // Without the engine, move towards the fix directly
                    resetOffset(new LocationPoint(
                        location.getX(),
                        location.getY(),
                        location.getFloor()
                    ));
                }
            }
        } else {
            // Stale or significant fixes make the position jump straight to the fix.
            synchronized (this) {
                position.setX(location.getX());
                position.setY(location.getY());
                position.setFloor(location.getFloor());
            }
            if (isReady()) {
                engine.track(new LocationPoint(location.getX(), location.getY(), location.getFloor()), distributionFactor, location.getSource(), significantFlag);
            }
        }
        // Saved only after the checks above, which compare against the previous fix and source.
        this.lastLocation = location;
        this.lastSource = location.getSource();
        // With slower polling the worker may sleep for a minute, so interrupting it publishes the
        // new fix now. With FINE the next 100 ms pass does.
        if (worker != null && worker.isAlive() && accuracy != LocationPriority.FINE) {
            worker.interrupt();
        }
    }

    /**
     * Passes a raw position, converted to map coordinates, to the engine and resets it.
     * @param position raw position update
     */
    public void onRawFix(PositionUpdate position) {
        if (isReady()) {
            Vector2 raw = position.getPosition();
            engine.moveBy(mapState.toMapCoordinates(raw));
            raw.set(0, 0);
        }
    }

    /**
     * Set desired accuracy.
     *
     * @param accuracy desired location precision. Fine updates every 100 ms;
     *                 any other precision updates no more than once per minute.
     */
    public void setAccuracy(LocationPriority accuracy) {
        this.accuracy = accuracy;
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
    }

    /**
     * Sets the offset from the current position to the given one and limits the step size.
     * @param position target position
     */
    public synchronized void resetOffset(LocationPoint position) {
        this.offset = new Vector2(position.getX() - this.position.getX(), position.getY() - this.position.getY());
        // The target is reached in about eight steps. With a loaded map each step is at least 2
        // meters in map units. Example: distance 8 and scale 10 give max(1, 20) = 20, so one step.
        maxStep = offset.length() / 8;
        if (mapState.isLoaded()) {
            maxStep = Math.max(maxStep, mapState.scaleToMap(2));
        }
    }

    /* ~~ Uncaught exception handler ~~ */

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        sink.uncaughtException(thread, e);
    }

}
