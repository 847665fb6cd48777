package in.ubee.private_;

/**
 * How a request uses the response cache: DEFAULT serves a stored copy when there is one (else
 * fetches and stores), FORCE_UPDATE always fetches and stores.
 */
public final class CachePolicy {

    public enum Mode {
        DEFAULT,
        FORCE_UPDATE
    }

    private final String key;
    private final Mode mode;

    /**
     * The key picks the stored entry, so requests with the same key share one cached response.
     */
    public CachePolicy(String key, Mode mode) {
        this.key = key;
        this.mode = mode;
    }

    String getKey() {
        return key;
    }

    Mode getMode() {
        return mode;
    }
}
