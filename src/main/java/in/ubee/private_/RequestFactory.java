package in.ubee.private_;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs request handlers: asynchronously on the SDK executor (returns at once), or on the calling
 * thread (has delivered when it returns). Pass the returned Future to Request.get for a handle.
 */
public final class RequestFactory {

    /**
     * The FutureTask's own work does nothing. The real work runs in perform, and super.run only
     * marks the task complete.
     */
    private static final Runnable DONE = new Runnable() {
        @Override
        public void run() {
        }
    };

    private RequestFactory() {
    }

    /**
     * Asynchronous by default.
     */
    public static <T> Future<?> build(RequestHandler<T> handler, ErrorHandlerRegistry registry) {
        return build(handler, registry, true);
    }

    public static <T> Future<?> build(RequestHandler<T> handler, ErrorHandlerRegistry registry, boolean async) {
        // Without auth, only an HttpConnection gets the handler's config.
        return start(new Task<T>(handler, registry, false), async);
    }

    /**
     * Like build, but the handler's request config also authenticates a plain HttpRequest (by
     * default only HttpConnection, an SDK API request, carries it).
     */
    public static <T> Future<?> buildWithAuth(RequestHandler<T> handler, ErrorHandlerRegistry registry) {
        return start(new Task<T>(handler, registry, true), true);
    }

    /**
     * A null token yields a null config, meaning the request carries no credential.
     */
    public static RequestConfig<?> createConfig(Context context, AuthToken token) {
        return token != null ? new RequestConfig<AuthToken>(token) : null;
    }

    private static Future<?> start(Task<?> task, boolean async) {
        if (async) {
            TaskExecutors.execute(task);
        } else {
            task.run();
        }
        // When synchronous, the returned task is already done.
        return task;
    }

    /**
     * Does the work in run() before completing; a cancel before delivery suppresses it.
     */
    private static final class Task<T> extends FutureTask<Void> {

        private final RequestHandler<T> handler;
        private final ErrorHandlerRegistry registry;
        private final boolean withAuth;

        Task(RequestHandler<T> handler, ErrorHandlerRegistry registry, boolean withAuth) {
            // The null result means get() returns null once delivery is over.
            super(DONE, null);
            this.handler = handler;
            this.registry = registry;
            this.withAuth = withAuth;
        }

        @Override
        public void run() {
            // isDone is already true when the task was cancelled before running, so the work is
            // skipped. perform runs before super.run so that get() returns only after delivery.
            if (!isDone()) {
                perform();
            }
            super.run();
        }

        private void perform() {
            T result;
            try {
                HttpRequest request = handler.createRequest();
                // A null request throws here and is reported through onError like any other
                // failure.
                Preconditions.checkNotNull(request, "Request");
                if (withAuth || request instanceof HttpConnection) {
                    request.setConfig(handler.getRequestConfig());
                }
                result = handler.parse(request.execute(registry));
            } catch (Throwable error) {
                // A cancel while execute is running does not stop it; it only suppresses delivery.
                if (!isCancelled()) {
                    handler.onError(toRequestException(error));
                }
                return;
            }
            if (!isCancelled()) {
                handler.handleResult(result);
            }
        }
    }

    /**
     * Request failures keep their type; other checked errors (I/O, parsing) become
     * AdRequestException and unexpected runtime errors AdConfigException.
     */
    private static AdRequestException toRequestException(Throwable error) {
        // The return type requires AdConfigException to be an AdRequestException.
        if (error instanceof AdRequestException) {
            return (AdRequestException) error;
        } else if (error instanceof RuntimeException || error instanceof Error) {
            return new AdConfigException(error);
        }
        return new AdRequestException(AdRequestException.getFormattedMessage(error), error);
    }
}
