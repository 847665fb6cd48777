/*
 * Routes Runnables either to the main looper or to one shared background looper that starts when
 * the class loads. post runs work inline when the caller is already on a suitable thread and
 * queues it otherwise, while postFirst and delayed posts always queue. Delays are converted to
 * milliseconds, and a delay of zero or less falls back to post.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class ThreadDispatcher {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static BackgroundHandler backgroundThread = new BackgroundHandler("AdSdk - Background");

    static {
        backgroundThread.start();
    }

    public static void runInBackground(Runnable runnable) {
        post(runnable, ThreadType.BACKGROUND);
    }

    public static void runOnMainThread(Runnable runnable) {
        post(runnable, ThreadType.MAIN_THREAD);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
        postDelayed(runnable, ThreadType.MAIN_THREAD, delay, timeUnit);
    }

    public static void runOnMainThreadFirst(Runnable runnable) {
        postFirst(runnable, ThreadType.MAIN_THREAD);
    }

    /**
     * A null threadType matches neither branch, so the runnable is silently dropped here.
     */
    public static void postFirst(Runnable runnable, ThreadType threadType) {
        if (threadType == ThreadType.BACKGROUND) {
            backgroundThread.postAtFront(runnable);
        } else if (threadType == ThreadType.MAIN_THREAD) {
            mainHandler.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * For BACKGROUND, the only test is whether the caller is on the UI thread, so any other
     * thread, pool threads included, runs the task inline instead of on the shared background
     * thread. Any other threadType, null included, takes the main-thread path.
     */
    public static void post(Runnable runnable, ThreadType threadType) {
        if (threadType == ThreadType.BACKGROUND) {
            if (Preconditions.isUiThread()) {
                backgroundThread.post(runnable);
                return;
            } else {
                runnable.run();
                return;
            }
        }

        if (!Preconditions.isUiThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static void postDelayed(Runnable runnable, ThreadType threadType, long delay, TimeUnit timeUnit) {
        // For example, 2 SECONDS becomes 2000 ms and is queued, while 0 or a negative delay goes
        // through post and may run inline immediately.
        if(timeUnit != TimeUnit.MILLISECONDS) {
            delay = timeUnit.toMillis(delay);
        }

        if(delay <= 0) {
            post(runnable, threadType);

        } else {

            if (threadType == ThreadType.BACKGROUND) {
                backgroundThread.postDelayed(runnable, delay, TimeUnit.MILLISECONDS);
            } else {
                mainHandler.postDelayed(runnable, delay);
            }
        }
    }

    public enum  ThreadType {
        BACKGROUND,
        MAIN_THREAD
    }
}
