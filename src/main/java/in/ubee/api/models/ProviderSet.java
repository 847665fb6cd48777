package in.ubee.api.models;

import java.io.Serializable;

/**
 * State of one location provider within a {@link ReportMessage}.
 */
public class ProviderSet implements Serializable {

    /**
     * Changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    public enum Provider { UBEE_SERVICE, UBEE_LOCATION, GEOCODE, NETWORK, GPS, WIFI }

    /** The SDK's own providers, the same as the matching {@link Provider}s. */
    public enum Type { UBEE_SERVICE, UBEE_LOCATION }

    private final Provider provider;
    /**
     * Enabled by default; succeeded, timestamp and duration stay false or 0 until set.
     */
    private boolean enabled = true;
    private boolean succeeded;
    private long timestamp;
    private long duration;

    public ProviderSet(Provider provider) {
        this.provider = provider;
    }

    public ProviderSet(Type type) {
        // Type names must stay equal to Provider names, or valueOf throws
        // IllegalArgumentException.
        this(Provider.valueOf(type.name()));
    }

    public Provider getProvider() {
        return provider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** @param duration time the provider took, in ms */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
