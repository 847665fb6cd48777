/*
 * Wraps one named HandlerThread so callers can post work to a single background looper, with
 * explicit start and stop. Until start runs, every post method drops its Runnable without error
 * and getHandler returns null. postAndWait combines a front-of-queue post with SyncRunnable to
 * block the caller until that work has run.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class BackgroundHandler {

    private Handler handler;
    private HandlerThread thread;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private boolean started;
    private final String threadName;

    public BackgroundHandler(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.threadName = threadName;
        this.exceptionHandler = uncaughtExceptionHandler;
    }

    public BackgroundHandler(String threadName) {
        this.threadName = threadName;
    }

    public void start() {
        if (!started) {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());
            if (exceptionHandler != null) {
                thread.setUncaughtExceptionHandler(exceptionHandler);
            }
            started = true;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Throws NullPointerException before the first start, because the handler is created only
     * there.
     */
    public Looper getLooper() {
        return handler.getLooper();
    }

    public void postAtFront(Runnable runnable) {
        if (started) {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * Does nothing when not started, so the runnable is never run. The task jumps ahead of any
     * pending work in the queue. Calling this from the handler's own thread throws, since that
     * thread would wait on itself forever.
     */
    public void postAndWait(final Runnable runnable) {
        if (!started) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            throw new RuntimeException("Calling Handler.post and wait inside the handler thread");
        }
        SyncRunnable sync = new SyncRunnable() {
            @Override
            public void execute() {
                runnable.run();
            }
        };
        handler.postAtFrontOfQueue(sync);
        sync.awaitDone();
    }

    public void post(Runnable runnable) {
        if (started) {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
        if (started) {
            // Handler.postDelayed takes milliseconds, so other units are converted first; for
            // example, 2 SECONDS becomes 2000.
            if (timeUnit != TimeUnit.MILLISECONDS) {
                delay = timeUnit.toMillis(delay);
            }
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * quit discards pending messages, including delayed ones. A later start creates a fresh thread
     * and handler because started is reset here.
     */
    public void stop() {
        if (started) {
            started = false;
            thread.quit();
        }
    }

}
