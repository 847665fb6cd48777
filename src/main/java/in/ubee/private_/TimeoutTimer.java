package in.ubee.private_;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a task once a timeout has passed unless stopped first. Exactly one of "stopped" and
 * "fired" wins.
 */
public class TimeoutTimer {

    /**
     * States only move from IDLE to RUNNING and then to STOPPED or FIRED, or straight from IDLE to
     * STOPPED. Nothing resets them, so a timer is used once.
     */
    private static final int IDLE = 0, RUNNING = 1, STOPPED = 2, FIRED = 3;

    private final AtomicInteger state = new AtomicInteger(IDLE);
    private volatile ScheduledFuture<?> future;

    /** Does nothing when the timer was already started or stopped. */
    public void start(final Runnable onTimeout, long timeout, TimeUnit unit) {
        // A stopped timer cannot be started again.
        if (state.compareAndSet(IDLE, RUNNING)) {
            future = TaskExecutors.schedule(new Runnable() {
                @Override
                public void run() {
                    // This compare-and-set races stop's, so only one of the two succeeds.
                    if (state.compareAndSet(RUNNING, FIRED)) {
                        onTimeout.run();
                    }
                }
            }, timeout, unit);
        }
    }

    /**
     * @return true when this call stopped the timer before it fired, false when it had already
     * fired or been stopped
     */
    public boolean stop() {
        boolean stopped = state.compareAndSet(RUNNING, STOPPED) || state.compareAndSet(IDLE, STOPPED);
        // May still be null if stop wins between start's state change and the assignment. The
        // scheduled task then finds STOPPED and does nothing.
        ScheduledFuture<?> pending = future;
        if (stopped && pending != null) {
            // Does not interrupt. A task already running has lost the race and skips onTimeout.
            pending.cancel(false);
        }
        return stopped;
    }
}
