package in.ubee.private_;

/**
 * Builds one request and turns its reply into a result; run by {@link RequestFactory}. The
 * defaults deliver to {@link #getCallback()}, which may be null.
 */
public abstract class RequestHandler<T> {

    /**
     * May be null; the default handleResult and onError then drop the outcome.
     */
    private final AdCallback<T> callback;

    public RequestHandler() {
        this(null);
    }

    public RequestHandler(AdCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Called off the caller's thread for asynchronous requests; anything thrown goes to onError.
     */
    public abstract HttpRequest createRequest() throws Throwable;

    /**
     * Receives the raw bytes from execute. Anything thrown goes to onError.
     */
    public abstract T parse(byte[] response) throws Throwable;

    public AdCallback<T> getCallback() {
        return callback;
    }

    /**
     * The credential the request is sent with, or null.
     */
    public RequestConfig<?> getRequestConfig() {
        return null;
    }

    /**
     * Not called after a failure or a cancel.
     */
    public void handleResult(T result) {
        AdCallback<T> target = getCallback();
        if (target != null) {
            target.onSuccess(result);
        }
    }

    public void onError(AdRequestException error) {
        AdCallback<T> target = getCallback();
        if (target != null) {
            target.onFailure(error);
        }
    }
}
