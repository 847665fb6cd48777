package in.ubee.private_;

import android.hardware.SensorManager;

/**
 * Cuts the acceleration magnitude into segments on either side of a slowly tracked reference
 * (gravity) and hands each finished segment to its tracker as a {@link Sample}.
 */
public class SensorFilter {

    /** Share of each deviation by which the reference follows the magnitude. */
    private static final double REFERENCE_RATE = 0.005;

    private final MotionTracker tracker;
    /**
     * Starts at standard gravity. A deviation of 1 m/s^2 moves the reference by 0.005.
     */
    private double reference = SensorManager.GRAVITY_EARTH;
    private Sample current;

    public SensorFilter(MotionTracker tracker) {
        this.tracker = tracker;
    }

    /** Adds a reading of the acceleration magnitude at time {@code t} (s). */
    public void addSample(double t, double magnitude) {
        final double deviation = magnitude - reference;
        // The reading is measured against the reference as it stood before this update.
        reference += REFERENCE_RATE * deviation;
        // A deviation of exactly 0 counts as the positive side. A segment takes its sign from its
        // first reading, because peak is set when count is 1.
        if (current != null && (deviation >= 0) != (current.peak >= 0)) {
            // Sign change: the segment is finished; its direction becomes the mean.
            current.direction.divide(current.count);
            final Sample done = current;
            // The tracker gets sole ownership of done, and this filter never touches it again.
            current = null;
            tracker.onSegment(done);
        }
        if (current == null) {
            // The reading that ended the previous segment starts the next one.
            current = Sample.obtain(t);
        }
        current.endTime = t;
        current.count++;
        current.total += Math.abs(deviation);
        if (current.count == 1 || Math.abs(deviation) > Math.abs(current.peak)) {
            current.peak = deviation;
        }
    }

    /** Adds the horizontal acceleration of the last reading. */
    public void addHorizontalAcceleration(double x, double y) {
        // Call after addSample for the same reading. Values given before the first reading are
        // dropped, and after a sign change they land in the new segment.
        if (current != null) {
            current.direction.set(current.direction.getX() + x, current.direction.getY() + y);
        }
    }

    /** Adds a magnetometer magnitude to the current segment's statistics. */
    public void addMagneticMagnitude(double magnitude) {
        if (current != null) {
            current.stats.add(magnitude);
        }
    }

    /** Current reference magnitude (about gravity). */
    public double referenceValue() {
        return reference;
    }
}
