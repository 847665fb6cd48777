package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An operation run off the main thread that can be cancelled and delivers its results on the
 * main thread.
 */
public abstract class AsyncOperation {

    /**
     * Bound to the main looper when the class loads, so posts reach the main thread from any
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean cancelled = new AtomicBoolean();

    public abstract void execute();

    /** Starts execute on a background thread, unless the operation was cancelled. */
    public void load() {
        TaskExecutors.executeOffMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked once when the task starts; cancelling while execute runs does not stop
                // it, so execute checks isCancelled itself.
                if (!isCancelled()) {
                    execute();
                }
            }
        });
    }

    /** Results posted later are not delivered; onCancelled runs on the first call only. */
    public void cancel() {
        // compareAndSet runs onCancelled once even when cancel is called concurrently; it runs on
        // the calling thread.
        if (cancelled.compareAndSet(false, true)) {
            onCancelled();
        }
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /** Nothing more may be delivered: the operation was cancelled. */
    public boolean isFinished() {
        return isCancelled();
    }

    /** Queues the runnable on the main thread, even when called from it. */
    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs the runnable now when on the main thread, else queues it there. */
    protected void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable has run before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected abstract void onCancelled();
}
