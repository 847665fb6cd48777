package in.ubee.private_;

/** Lightly smoothed world-frame acceleration (z up) for the stroke detector. */
public class MotionFilter {

    /**
     * alpha = dt / (10 + dt): a 10 ms gap gives 0.5, and 30 ms gives 0.75.
     */
    private static final double TIME_CONSTANT_MS = 10;

    /** Change of the magnitude in the last update of any filter. */
    private static double lastDelta;

    private double x;
    private double y;
    private double z;
    private long time;
    private boolean started;

    public void update(float ax, float ay, float az, long ms) {
        final double before = getMagnitude();
        // A timestamp going backwards gives dt 0, so that sample changes nothing.
        final double dt = Math.max(0, ms - time);
        // The first sample is taken whole, so the filter does not ramp up from zero.
        final double alpha = started ? dt / (TIME_CONSTANT_MS + dt) : 1;
        x += alpha * (ax - x);
        y += alpha * (ay - y);
        z += alpha * (az - z);
        time = ms;
        started = true;
        lastDelta = getMagnitude() - before;
    }

    public double getMagnitude() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** @return time of the last update, ms */
    public long getTime() {
        return time;
    }

    public double getZ() {
        return z;
    }

    public static double getLastDelta() {
        return lastDelta;
    }
}
