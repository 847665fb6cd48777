package in.ubee.private_;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ordered error handlers of one client; the first handler that claims a reply decides its failure.
 */
public final class ErrorHandlerRegistry {

    /**
     * Copy-on-write lets map iterate while handlers are added on other threads.
     */
    private final List<ApiErrorHandler> handlers = new CopyOnWriteArrayList<ApiErrorHandler>();

    public void addHandler(ApiErrorHandler handler) {
        // Null and duplicate handlers are ignored; handlers are asked in the order they were
        // added.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * @param registry may be null: only the generic mapping applies then
     * @return the failure for the reply, or null when it is a success
     */
    static AdRequestException map(ErrorHandlerRegistry registry, String url, int status, byte[] body) {
        if (registry != null) {
            for (ApiErrorHandler handler : registry.handlers) {
                AdRequestException error = handler.handle(url, status, body);
                if (error != null) {
                    return error;
                }
            }
        }
        // The default mapping runs last, and only when no registered handler claimed the reply.
        return ApiErrorHandler.DEFAULT.handle(url, status, body);
    }
}
