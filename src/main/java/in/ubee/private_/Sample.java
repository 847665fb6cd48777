package in.ubee.private_;

/**
 * One segment of the acceleration magnitude on one side of the reference (gravity), as cut by
 * {@link SensorFilter}: its extreme deviation, time span, summed absolute deviation, reading count,
 * mean horizontal acceleration and the magnetometer magnitudes seen meanwhile. Pooled.
 */
public class Sample {

    /**
     * Instances are reused, so obtain resets every field.
     */
    private static final ObjectPool<Sample> POOL = new ObjectPool<Sample>(Sample::new, 100);
    /** A significant segment has at least this many readings and a peak beyond this (m/s^2). */
    private static final int MIN_COUNT = 3;
    private static final double MIN_PEAK = 0.3;

    /** Signed extreme deviation from the reference, m/s^2. */
    double peak;
    /** Times of the first and last reading, s. */
    double startTime;
    double endTime;
    /** Sum of the absolute deviations. */
    double total;
    int count;
    boolean flagged;
    Averager stats;
    Vector2 direction;

    private Sample() {
    }

    /**
     * A pooled instance still holds its previous values until they are reset here.
     */
    static Sample obtain(double time) {
        final Sample s = POOL.acquire();
        s.peak = 0;
        s.startTime = time;
        s.endTime = time;
        s.total = 0;
        s.count = 0;
        s.flagged = false;
        s.stats = Averager.obtain();
        s.direction = Vector2.of(0, 0);
        return s;
    }

    /** Impulse of the segment: mean absolute deviation times its duration, m/s. */
    public double magnitude() {
        // Example: total 3 over 3 readings spanning 0.5 s gives 1 * 0.5 = 0.5 m/s. A count of 0
        // gives 0 instead of dividing by zero.
        return count > 0 ? total / count * (endTime - startTime) : 0;
    }

    public boolean isSignificant() {
        return count >= MIN_COUNT && Math.abs(peak) > MIN_PEAK;
    }

    /**
     * Also returns stats and direction to their pools. Don't use the sample afterwards.
     */
    public void recycle() {
        stats.recycle();
        direction.recycle();
        POOL.release(this);
    }
}
