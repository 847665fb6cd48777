/*
 * A CancellableTask that runs doWork and sends any Throwable to onError instead of letting it
 * escape, and that can schedule itself on the shared scheduler after a randomized delay.
 */
package in.ubee.private_;

import android.util.Log;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class BackoffTask extends CancellableTask {

    static final String TAG = LogTags.tagFor(BackoffTask.class);

    /**
     * These are mutable statics shared by every BackoffTask, so changing them affects all
     * schedules made afterwards.
     */
    public static int baseDelaySeconds = 20;
    public static int maxJitterSeconds = 10;

    @Override
    public void execute() {
        try {
            doWork();
        } catch (Throwable t) {
            onError(t);
        }
    }

    protected abstract void doWork();

    protected abstract void onError(Throwable t);

    protected BackoffTask() {
    }

    public void scheduleTask(String identifier) {
        // The nextInt bound is exclusive, so the delay runs from base to base plus jitter
        // inclusive; with the defaults that is 20 to 30 seconds.
        long seconds = baseDelaySeconds + new Random().nextInt(maxJitterSeconds + 1);
        if(DebugUtils.isDebugEnabled()) {
            Log.i(TAG, "Scheduling task " + identifier + " in " + seconds + " seconds");
        }
        TaskExecutors.schedule(this, seconds, TimeUnit.SECONDS);
    }
}
