package in.ubee.private_;

import android.hardware.SensorManager;

/** Lightly smoothed world-frame acceleration (z up) for the stroke detector. */
public class MotionFilter {

    private static final double TIME_CONSTANT_MS = 10;

    /** Vertical deviation from gravity after the last update of any filter. */
    private static double lastDelta;

    private double x;
    private double y;
    private double z;
    private long time;
    private boolean started;

    public void update(float ax, float ay, float az, long ms) {
        final double dt = Math.max(0, ms - time);
        final double alpha = started ? dt / (TIME_CONSTANT_MS + dt) : 1;
        x += alpha * (ax - x);
        y += alpha * (ay - y);
        z += alpha * (az - z);
        time = ms;
        started = true;
        lastDelta = z - SensorManager.GRAVITY_EARTH;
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
