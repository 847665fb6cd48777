package in.ubee.private_;

/**
 * Carries the outcome of a synchronous request out of its handler.
 */
public final class ResultHolder<T> {

    /**
     * Each field is volatile on its own, but the two are not set together, so check hasError
     * before reading the result.
     */
    private volatile T result;
    private volatile AdRequestException error;

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public void setError(AdRequestException error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public AdRequestException getError() {
        return error;
    }
}
