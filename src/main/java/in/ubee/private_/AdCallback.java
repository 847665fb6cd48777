package in.ubee.private_;

/**
 * Result of an asynchronous SDK call. Callers override either failure method: onFailure calls
 * onError and onError does nothing, so whichever one is overridden runs.
 */
public abstract class AdCallback<T> {

    public abstract void onSuccess(T result);

    public void onFailure(AdRequestException error) {
        onError(error);
    }

    /**
     * Empty by default; a subclass overriding onFailure decides whether onError still runs.
     */
    public void onError(AdRequestException error) {
    }
}
