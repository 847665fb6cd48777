/*
 * Measures milliseconds since construction on the monotonic elapsedRealtime clock, which
 * wall-clock changes do not affect.
 */
package in.ubee.private_;

import android.os.SystemClock;

public class ElapsedTimer {

    private final long startTime = SystemClock.elapsedRealtime();

    public long elapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

}
