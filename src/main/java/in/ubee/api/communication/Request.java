package in.ubee.api.communication;

import java.util.concurrent.Future;

/**
 * Handle of a running SDK request.
 */
public final class Request {

    private final Future<?> task;

    private Request(Future<?> task) {
        this.task = task;
    }

    /**
     * @param task what RequestFactory returned; null gives null
     */
    public static Request get(Future<?> task) {
        return task != null ? new Request(task) : null;
    }

    /**
     * Stops the request; its callback is not called afterwards.
     */
    public void cancel() {
        // Passing true interrupts the worker thread if the task is already running. On a finished
        // task the call has no effect.
        task.cancel(true);
    }

    /**
     * True once the result or failure was delivered, or the request was cancelled.
     */
    public boolean isTerminated() {
        return task.isDone();
    }
}
