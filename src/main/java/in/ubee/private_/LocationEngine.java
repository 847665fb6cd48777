package in.ubee.private_;

import android.content.Context;

/**
 * Keeps the indoor position estimate on the map, on its own thread. Steps from the sensors move it
 * and widen its uncertainty; fixes pull it toward them, weighted by the two uncertainties. Every
 * change is handed to the {@link LocationTracker}, which walks its published position there.
 */
public class LocationEngine {

    /** Spread of a step's displacement, as a share of its length. */
    private static final double STEP_NOISE = 0.3;
    /** Smallest fix spread, m. */
    private static final double MIN_SPREAD = 1;

    private final LocationTracker tracker;
    /**
     * Estimate, variance and fixVariance are touched only on this thread; mapState is volatile
     * because attachMap runs on the caller's thread.
     */
    private BackgroundHandler worker;
    private volatile MapState mapState;
    private LocationPoint estimate;
    /** Variances of the estimate and of a fix, map units squared. */
    private double variance;
    private double fixVariance;

    public LocationEngine(MapState mapState, Context context, LocationTracker tracker) {
        this.mapState = mapState;
        this.tracker = tracker;
    }

    /**
     * Must run before track, moveTo or moveBy, which post to the worker.
     */
    public void start() {
        worker = new BackgroundHandler("IndoorLocationEngine", tracker);
        worker.start();
    }

    public void stop() {
        if (worker != null) {
            worker.stop();
        }
    }

    public void attachMap(MapState mapState) {
        this.mapState = mapState;
    }

    /** Restarts the estimate at a fix with the given spread (m). */
    public void track(final LocationPoint point, final double spread, String source, boolean significant) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Converts the spread from metres to map units. With scale 10 and spread 0.5, max
                // gives 1 m, so s = 10 and the variance is 100.
                final double s = mapState.getMapScale() * Math.max(spread, MIN_SPREAD);
                fixVariance = s * s;
                variance = fixVariance;
                // The caller's point is kept and later changed in place by moveTo and moveBy.
                estimate = point;
                publish();
            }
        });
    }

    /** Pulls the estimate toward a fix on the same floor. */
    public void moveTo(final LocationPoint point) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // A fix that arrives before any track starts the estimate from it, using the last
                // fix spread or 1 m.
                if (estimate == null) {
                    final double s = mapState.getMapScale() * MIN_SPREAD;
                    fixVariance = fixVariance > 0 ? fixVariance : s * s;
                    variance = fixVariance;
                    estimate = point;
                } else {
                    // The gain lies in [0, 1]. With variance 100 and fixVariance 100 the estimate
                    // moves halfway and the variance drops to 50.
                    final double gain = variance / (variance + fixVariance);
                    estimate.setX((float) (estimate.getX() + gain * (point.getX() - estimate.getX())));
                    estimate.setY((float) (estimate.getY() + gain * (point.getY() - estimate.getY())));
                    variance *= 1 - gain;
                }
                publish();
            }
        });
    }

    /** Moves the estimate by a step already in map coordinates. */
    public void moveBy(final Vector2 step) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Steps before the first fix are dropped.
                if (estimate != null) {
                    estimate.add(step);
                    // A step of length 2 map units adds (0.6)² = 0.36 to the variance.
                    final double noise = STEP_NOISE * step.length();
                    variance += noise * noise;
                    publish();
                }
            }
        });
    }

    private void publish() {
        // A copy, so the tracker never shares the point the engine keeps changing.
        tracker.resetOffset(new LocationPoint(estimate.getX(), estimate.getY(), estimate.getFloor()));
    }
}
