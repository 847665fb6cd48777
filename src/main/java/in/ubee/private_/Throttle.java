package in.ubee.private_;

import android.os.SystemClock;

/**
 * Lets at most one operation through per window, and none while the last one has not been
 * released.
 */
public class Throttle {

    private final long windowMs;
    /**
     * -1 means never acquired, so the first call passes whatever the window.
     */
    private long lastAcquired = -1;
    private boolean held;

    public Throttle(long windowMs) {
        this.windowMs = windowMs;
    }

    public synchronized boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes don't matter. The window counts from
        // acquire, not release. Example: with a 1000 ms window, acquired at 5000 and released at
        // 5200, the next pass comes at 6000.
        if (held || (lastAcquired >= 0 && now - lastAcquired < windowMs)) {
            return false;
        }
        held = true;
        lastAcquired = now;
        return true;
    }

    public synchronized void release() {
        held = false;
    }
}
