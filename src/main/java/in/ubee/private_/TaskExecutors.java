/*
 * Shared thread pools for SDK work, created once in the static initializer. There is a general
 * pool that grows on demand, a small bounded pool for image loading, and a single-thread scheduler
 * for delayed tasks. Callers pick a pool through the method they call, while executeOffMainThread
 * runs work inline unless it is called on the UI thread.
 */
package in.ubee.private_;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {

    private static ThreadPoolExecutor executor;
    private static ThreadPoolExecutor imageExecutor;
    private static ScheduledExecutorService scheduler;

    static {
        init();
    }

    private TaskExecutors() {
    }

    public static void execute(Runnable runnable) {
        // submit wraps the task in a Future that is then discarded, so an exception thrown by the
        // Runnable is held in that Future and never reaches an uncaught-exception handler.
        executor.submit(runnable);
    }

    public static void executeImage( Runnable runnable ) {
        imageExecutor.submit( runnable);
    }

    /**
     * On the UI thread the task goes to the general pool; on any other thread it runs
     * synchronously in the caller.
     */
    public static void executeOffMainThread(Runnable runnable) {
        if (Preconditions.isUiThread()) {
            execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static ScheduledFuture<?> schedule(Runnable task, long initialDelay, TimeUnit unit) {
        return scheduler.schedule(task, initialDelay, unit);
    }

    static void init() {
        final int coreThreads = 0;
        final int keepAliveTime = 60;

        // With zero core threads and a SynchronousQueue, each submit is handed to an idle thread
        // or starts a new one, up to Integer.MAX_VALUE threads. Idle threads end after 60 seconds.
        executor = new ThreadPoolExecutor(
                coreThreads,
                Integer.MAX_VALUE,
                keepAliveTime, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("AdSdk")
        );

        // Every scheduled task, including BackoffTask runs, shares this one thread, so a long task
        // delays the ones after it.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Two core threads and at most six. The zero keep-alive means threads above the core count
        // end as soon as they are idle.
        imageExecutor = new ThreadPoolExecutor(
                2,
                6,
                0,
                TimeUnit.SECONDS,
                new LimitedQueue<Runnable>(),
                new NamedThreadFactory("AdSdk ImageLoader Thread"),
                new BlockingRejectionHandler()
        );
    }

    /**
     * Refusing offers once two tasks are queued makes the pool start extra threads, up to six,
     * instead of only queueing. For example, with two busy core threads and two queued tasks, the
     * fifth submit starts a third thread.
     */
    static class LimitedQueue<T> extends LinkedBlockingQueue<T>  {
        @Override
        public boolean offer(T t) {
            return size() > 1 ? false : super.offer(t);
        }
    }

    /**
     * Runs when all six threads are busy and the queue refuses. put bypasses the overridden offer,
     * and since LinkedBlockingQueue is unbounded here, the task is queued instead of rejected. On
     * interrupt the task is dropped and the interrupt status is restored.
     */
    static class BlockingRejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
